/*
 * Static helpers that parse raw certificate bytes, either as X.509 or as a PKCS12 key store, into
 * certificates, metadata and types, and that derive names and aliases from distinguished names.
 * The parsing helpers log and return null, absent or false on failure, while createCertificate and
 * createPkcsKeyStore throw SecurityException. Aliases join a common name and a serial string, then
 * keep only ASCII letters and digits.
 */
package net.quaritor.mobicontrol.cert;

import com.google.common.base.Optional;
import com.google.common.base.Strings;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.quaritor.mobicontrol.util.StringUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CertificateHelper {
    private static final Logger LOGGER = LoggerFactory.getLogger(CertificateHelper.class);

    private static final Pattern LIST_DELIMITER = Pattern.compile(",");
    private static final Pattern KEY_VALUE_DELIMITER = Pattern.compile("=");
    private static final Pattern MARK_THAT_IT_IS_NOT_COMMON_NAME = Pattern.compile("C=|O=");
    /**
     * Matches every character that is not an ASCII letter or digit, so normalizeAlias deletes
     * spaces, punctuation and accented letters.
     */
    private static final Pattern ALIAS_PATTERN = Pattern.compile("[^A-Za-z0-9]");

    public static final String X509 = "X.509";
    public static final String CN = "CN";

    private CertificateHelper() {
    }

    /**
     * Falls back to the whole DN when it has no CN value, e.g. "O=Acme" is returned unchanged.
     */
    public static String getCommonName(final String dnString) {
        String retval = getValue(dnString, CN);
        if (StringUtils.isEmpty(retval)) {
            retval = dnString;
        }
        return retval;
    }

    /**
     * Splits on commas, keeps the values whose trimmed key equals key, and joins them sorted. For
     * example, "CN=b, O=x, CN=a" with "CN" gives "a,b". Values are not trimmed, so "CN= a" yields
     * " a".
     */
    public static String getValue(final String name, final String key) {
        final List<String> commonName = new ArrayList<>();
        final String[] pairs = LIST_DELIMITER.split(name);

        for (final String pair : pairs) {
            // The limit of -1 keeps an empty value, so "CN=" contributes "".
            final String[] keyVal = KEY_VALUE_DELIMITER.split(pair, -1);
            if (key.equals(keyVal[0].trim())) {
                commonName.add(keyVal[1]);
            }
        }
        Collections.sort(commonName);

        final StringBuilder commonNameBuff = new StringBuilder();
        for (final String name2 : commonName) {
            if (commonNameBuff.length() > 0) {
                commonNameBuff.append(',');
            }
            commonNameBuff.append(name2);
        }
        return commonNameBuff.toString();
    }

    public static String serialNumberAsString(final BigInteger serial) {
        return StringUtils.byteArrayToHex(serial.toByteArray());
    }

    public static byte[] getCertificateDigest(final byte[] rawCert) throws NoSuchAlgorithmException {
        // A SHA-1 digest of the raw bytes, which is 20 bytes long.
        final MessageDigest sha = MessageDigest.getInstance("SHA-1"); //$NON-NLS-1$
        sha.update(rawCert);
        return sha.digest();
    }

    public static String createAlias(final X509Certificate cert) {
        return createAlias(getCommonName(cert.getSubjectDN().getName()), serialNumberAsString(cert.getSerialNumber()));
    }

    public static String createAliasForIssuer(final X509Certificate cert) {
        return createAlias(getCommonName(cert.getIssuerDN().getName()), serialNumberAsString(cert.getSerialNumber()));
    }

    public static String createAlias(final String cn, final String sn) {
        // Concatenation comes before normalization, e.g. "My CA" and "0A" give "MyCA0A".
        return normalizeAlias(cn + sn);
    }

    public static String normalizeAlias(final String alias) {
        return ALIAS_PATTERN.matcher(alias).replaceAll("");
    }

    public static java.security.cert.Certificate getCertificate(final byte[] rawCertData, final String certPwd) {
        final ByteArrayInputStream bis = new ByteArrayInputStream(rawCertData);
        java.security.cert.Certificate retval = null;
        try {
            // Parsing first as X.509; if that throws a CertificateException, the same bytes are
            // retried as PKCS12 from the start of the stream.
            bis.reset();
            final CertificateFactory cf = CertificateFactory.getInstance(X509);
            retval = cf.generateCertificate(bis);
        } catch (CertificateException e) {
            LOGGER.error("Failed resolving CERT from factory, possibly PKCS12 ({})", e.getMessage());
        }
        if (retval == null) {
            bis.reset();
            retval = getCertificate(certPwd, CertificateType.PKCS12, bis);
        }
        return retval;
    }

    public static Optional<CertificateMetadata> fromRawData(final byte[] rawCertData, final String certPwd) {
        X509Certificate x509Cert = null;
        final java.security.cert.Certificate cert = getCertificate(rawCertData, certPwd);
        if (cert instanceof X509Certificate) {
            x509Cert = (X509Certificate) cert;
            LOGGER.info("CERT raw data determined to be X509 type");
        }
        if (x509Cert == null) {
            return Optional.absent();
        }
        // The alias is built from the subject CN and serial, and the metadata is marked MANAGED.
        return Optional.of(new CertificateMetadata(CertificateHelper.createAlias(x509Cert), x509Cert, Origin.MANAGED));
    }

    public static Optional<CertificateMetadata> fromCertificate(final java.security.cert.Certificate cert) {
        X509Certificate x509Cert = null;
        if (cert instanceof X509Certificate) {
            x509Cert = (X509Certificate) cert;
        }
        if(x509Cert == null) {
        	return Optional.absent();
        }
		return Optional.of(new CertificateMetadata(CertificateHelper.createAlias(x509Cert), x509Cert, Origin.MANAGED));
    }

	public static X509Certificate getCertificate(final String password, final CertificateType type, final ByteArrayInputStream bis) {
        X509Certificate cert = null;
        try {
            // UNKNOWN selects the platform's default key store type; any other type uses its own
            // name.
            final KeyStore ks = KeyStore.getInstance(type == CertificateType.UNKNOWN ? KeyStore.getDefaultType() : type.asString());
            ks.load(bis, password.toCharArray());

            final Enumeration<String> aliases = ks.aliases();
            // Only the certificate under the first alias is returned. A null password, an empty
            // store or a non-X.509 entry throws, is caught below, and results in null.
            cert = (X509Certificate) ks.getCertificate(aliases.nextElement());
        } catch (Exception e) {
            LOGGER.error("Failed resolving CERT from keyStore: {}", e.getMessage());
        }
        return cert;
    }

    public static CertificateType getCertificateType(final byte[] rawCertData, final String certPwd) {
        // Anything that does not load as PKCS12 with this password, including a plain X.509
        // certificate, is classed as CERT.
        if (getCertificate(certPwd, CertificateType.PKCS12, new ByteArrayInputStream(rawCertData)) == null) {
            return CertificateType.CERT;
        }
        return CertificateType.PKCS12;
    }

    public static boolean isX509(final byte[] rawCertData) {
        final ByteArrayInputStream bis = new ByteArrayInputStream(rawCertData);
        boolean retval;
        try {
            bis.reset();
            final CertificateFactory cf = CertificateFactory.getInstance(X509);
            retval = true;
            cf.generateCertificate(bis);
        } catch (Exception e) {
            LOGGER.error("CertificateFactory failure", e);
            retval = false;
        }
        return retval;
    }

    public static boolean isEqualCN(final String cn1, final String cn2) {
        boolean retval = false;
        // Two null or empty names are equal, and exactly one empty name is not. Otherwise the
        // comma-separated parts are compared as sets, so "a,b" equals "b,a" but not "a, b".
        if (Strings.isNullOrEmpty(cn1) && Strings.isNullOrEmpty(cn2)) {
            retval = true;
        } else if (!Strings.isNullOrEmpty(cn1) && !Strings.isNullOrEmpty(cn2)) {
            final Set<String> set1 = new HashSet<>(Arrays.asList(LIST_DELIMITER.split(cn1)));
            final Set<String> set2 = new HashSet<>(Arrays.asList(LIST_DELIMITER.split(cn2)));
            retval = set1.equals(set2);
        }
        return retval;
    }

    public static boolean isCA(final X509Certificate cert) {
        // getBasicConstraints returns -1 for a certificate that is not a CA.
        return cert.getBasicConstraints() != -1;
    }

    public static boolean isNeededToBeParsed(final String subjectName) {
        final Matcher matcher = MARK_THAT_IT_IS_NOT_COMMON_NAME.matcher(subjectName);
        // True if "C=" or "O=" appears anywhere in the subject.
        return matcher.find();
    }

    public static X509Certificate createCertificate(final byte[] certBinary) {
        try {
            return (X509Certificate) CertificateFactory.getInstance(X509).generateCertificate(new ByteArrayInputStream(certBinary));
        } catch (final CertificateException e) {
            // Parse failures are rethrown as the unchecked SecurityException.
            throw new SecurityException(e);
        }
    }

    public static KeyStore createPkcsKeyStore(final byte[] keyStoreBinary, final String password) {
        try {
            final KeyStore keyStore = KeyStore.getInstance(CertificateType.PKCS12.asString());
            final ByteArrayInputStream buffer = new ByteArrayInputStream(keyStoreBinary);
            // A null password throws here too, and is wrapped like any other load failure.
            keyStore.load(buffer, password.toCharArray());

            return keyStore;
        } catch (final Exception e) {
            throw new SecurityException(e);
        }
    }
}
