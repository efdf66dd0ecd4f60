/*
 * Persists certificates waiting for installation in the PendingCerts settings section as a
 * numbered list starting at 1. Count holds the number of entries, and the Cert keys 1 to Count
 * hold one entry each. Each entry is ten fields joined with '|', then UTF-8 encoded and
 * hex-encoded; the binary fields are hex-encoded first. Reads reverse this and fill defaults for
 * fields missing from shorter entries. Adding first removes a matching default-usage entry and
 * appends at Count plus one; removal deletes the first match and shifts later keys down so the
 * numbering has no gaps.
 */
package net.quaritor.mobicontrol.cert;

import com.google.common.base.Optional;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import javax.inject.Inject;
import javax.inject.Singleton;

import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;
import net.quaritor.mobicontrol.util.ArrayUtils;
import net.quaritor.mobicontrol.util.Assert;
import net.quaritor.mobicontrol.util.ParseUtils;
import net.quaritor.mobicontrol.util.StringUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Data storage facade for pending certificates.
 */

@Singleton
public class PendingCertificateStore {
    static final String PENDING_CERT_SECTION = "PendingCerts";

    /**
     * Number of stored entries; an absent value is read as 0.
     */
    static final StorageKey KEY_COUNT = StorageKey.forSectionAndKey(PENDING_CERT_SECTION, "Count");
    /**
     * Indexed with at(n) for n from 1 to Count. Every reader in this class stops at Count, so keys
     * beyond it are ignored.
     */
    static final StorageKey KEY_CERT_PREFIX = StorageKey.forSectionAndKey(PENDING_CERT_SECTION, "Cert");

    /**
     * Regex form of SEPARATOR. The pipe is escaped because a bare '|' means alternation in a
     * regex.
     */
    private static final Pattern SEPARATOR_PATTERN = Pattern.compile("\\|");
    /**
     * Field positions in the decoded entry, in the order encodePendingCertData writes them.
     * Changing one means changing the writer too, and entries already stored would then decode
     * into the wrong fields.
     */
    private static final int INDEX_ISSUER = 0;
    private static final int INDEX_SERIAL = 1;
    private static final int INDEX_DATA = 2;
    private static final int INDEX_CERT_TYPE = 3;
    private static final int INDEX_PASSWORD = 4;
    private static final int INDEX_ALIAS_KEY = 5;
    private static final int INDEX_PUBLIC_KEY = 6;
    private static final int INDEX_PRIVATE_KEY = 7;
    private static final int INDEX_INSTALL_TYPE = 8;
    private static final int INDEX_USAGE_TYPE = 9;

    public static final char SEPARATOR = '|';
    public static final String UTF_8 = "UTF-8";
    public static final String UI_INSTALL_TYPE = "ui";
    public static final String SILENT_INSTALL_TYPE = "silent";

    private static final Logger LOGGER = LoggerFactory.getLogger(PendingCertificateStore.class);

    private final SettingsStorage storage;

    @Inject
    public PendingCertificateStore(final SettingsStorage storage) {
        Assert.notNull(storage, "storage parameter can't be null.");
        this.storage = storage;
    }

    /**
     * One decoded entry, as returned by the finder and list methods. It is built by parseData when
     * storage is read.
     */
    public static final class PendingCertificate {
        private final String issuerDn;
        private final String serialNumber;
        private final byte[] certificate;
        private final CertificateType certificateType;
        private final String password;
        private final byte[] publicKey;
        private final byte[] privateKey;
        private final String alias;
        private final String installType;
        private final CertificateUsage certificateUsage;

        PendingCertificate(String issuerDn, String serialNumber,
                byte[] certificate, CertificateType type, String password, byte[] publicKey, byte[] privateKey, String alias, String installType,
                CertificateUsage certificateUsage) {
            Assert.notNull(issuerDn, "issuerDn should not be null");
            Assert.notNull(serialNumber, "serialNumber should not be null");
            Assert.notNull(certificate, "certificate should not be null");
            Assert.notNull(type, "certificateType should not be null");

            this.issuerDn = issuerDn;
            this.serialNumber = serialNumber;
            this.certificate = ArrayUtils.copyByteArray(certificate);
            this.certificateType = type;
            this.password = password;
            this.publicKey = ArrayUtils.copyByteArray(publicKey);
            this.privateKey = ArrayUtils.copyByteArray(privateKey);
            this.alias = alias;
            this.installType = installType;
            this.certificateUsage = certificateUsage;
        }

        public String getIssuerDn() {
            return issuerDn;
        }

        public String getSerialNumber() {
            return serialNumber;
        }

        public byte[] getCertificate() {
            return ArrayUtils.copyByteArray(certificate);
        }

        public CertificateType getCertificateType() {
            return certificateType;
        }

        public String getPassword() {
            return password;
        }

        /**
         * Identity used by the lookups: exact string match on issuer and serial, plus the same
         * usage constant. The expected strings must not be null, because equals is called on them.
         */
        public boolean isTheSame(String expectedIssuerDn, String expectedSerialNumber, CertificateUsage usage) {
            return expectedIssuerDn.equals(issuerDn) && expectedSerialNumber.equals(serialNumber) && usage == certificateUsage;
        }

        /**
         * Compares certificate bytes, type, issuer, password, serial and usage; alias, keys and
         * install type are not part of equality. hashCode uses the same six fields, so the two
         * stay consistent.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            PendingCertificate that = (PendingCertificate) o;

            if (!Arrays.equals(certificate, that.certificate)) {
                return false;
            }
            if (certificateType != null ? !certificateType.equals(that.certificateType) : that.certificateType != null) {
                return false;
            }
            if (issuerDn != null ? !issuerDn.equals(that.issuerDn) : that.issuerDn != null) {
                return false;
            }
            if (password != null ? !password.equals(that.password) : that.password != null) {
                return false;
            }
            if (serialNumber != null ? !serialNumber.equals(that.serialNumber) : that.serialNumber != null) {
                return false;
            }
            if (certificateUsage != null ? !certificateUsage.equals(that.certificateUsage) : that.certificateUsage != null) {
                return false;
            }

            return true;
        }

        @Override
        public int hashCode() {
            int result = (issuerDn != null ? issuerDn.hashCode() : 0);
            result = 31 * result + (serialNumber != null ? serialNumber.hashCode() : 0);
            result = 31 * result + (certificate != null ? Arrays.hashCode(certificate) : 0);
            result = 31 * result + (certificateType != null ? certificateType.hashCode() : 0);
            result = 31 * result + (password != null ? password.hashCode() : 0);
            result = 31 * result + (certificateUsage != null ? certificateUsage.hashCode() : 0);
            return result;
        }

        public byte[] getPrivateKey() {
            return ArrayUtils.copyByteArray(privateKey);
        }

        public byte[] getPublicKey() {
            return ArrayUtils.copyByteArray(publicKey);
        }

        public String getAlias() {
            return alias;
        }

        /**
         * An empty array counts as no key. parseData produces one for an entry whose private key
         * field was empty or missing.
         */
        public boolean hasPrivateKey() {
            return privateKey != null && privateKey.length > 0;
        }

        public String getInstallationType() {
            return installType;
        }

        /**
         * Null, or any value other than 'silent' in any letter case, counts as not silent.
         * parseData defaults a missing field to silent.
         */
        public boolean isNotSilent() {
            return !SILENT_INSTALL_TYPE.equalsIgnoreCase(installType);
        }

        public CertificateUsage getCertificateUsage() {
            return certificateUsage;
        }
    }

    /**
     * Matches a raw split entry without building a PendingCertificate. Usage is checked first. If
     * CertificateHelper.isNeededToBeParsed says the given issuer needs parsing, only the serial is
     * compared; otherwise issuer and serial must both equal the stored text exactly.
     */
    private static boolean certificateMatches(String[] data, String issuerCnIn, String serialIn, CertificateUsageMatcher usagesMatcher) {
        final boolean neededToBeParsed = CertificateHelper.isNeededToBeParsed(issuerCnIn);

        if (!isUsageMatching(data, usagesMatcher)) {
            return false;
        }

        if (neededToBeParsed) {
            return serialIn.equals(data[INDEX_SERIAL]);
        }

        final String issuerCn = data[INDEX_ISSUER];
        final String serialNumber = data[INDEX_SERIAL];

        return issuerCnIn.equals(issuerCn) && serialIn.equals(serialNumber);
    }

    /**
     * Parses the usage the same way reading does, so an entry with fewer than ten fields matches
     * as USAGE_VPN_AND_APPS.
     */
    private static boolean isUsageMatching(String[] data, CertificateUsageMatcher usageMatcher) {
        final CertificateUsage parsedCertificateUsage = parseUsageFromElements(data);
        return usageMatcher.isMatch(parsedCertificateUsage);
    }

    /**
     * A missing field, or text that hexToByteArray cannot decode, gives an empty array rather than
     * null.
     */
    private static byte[] getByteArrayByIndex(String[] data, int index) {
        String hexValue = data.length > index ? data[index] : null;
        return StringUtils.hexToByteArray(hexValue).or(new byte[0]);
    }

    /**
     * Stores the entry with USAGE_VPN_AND_APPS.
     */
    public void addPendingCertificate(
            String issuerDn,
            String serialNumber,
            byte[] certificate, CertificateType certificateType, String password,
            String alias, byte[] publicKey, byte[] privateKey, String installationType) {
        addPendingCertificate(issuerDn, serialNumber, certificate, certificateType, password, alias, publicKey, privateKey, installationType,
                CertificateUsage.USAGE_VPN_AND_APPS);
    }

    public void addPendingCertificate(
            String issuerDn,
            String serialNumber,
            byte[] certificate, CertificateType certificateType, String password,
            String alias, byte[] publicKey, byte[] privateKey, String installationType,
            CertificateUsage usage) {

        // The replacement check looks only for the default usage, whatever usage is being added,
        // and removes at most one entry before appending.
        if (findPendingCertificate(issuerDn, serialNumber).isPresent()) {
            removePendingCertificate(issuerDn, serialNumber);
        }

        // Appends after the last entry: with Count absent the new index is 1, and with Count 3 it
        // is 4.
        int newCount = storage.getValue(KEY_COUNT).getInteger().or(0) + 1;

        try {
            String data = encodePendingCertData(issuerDn, serialNumber, certificate, certificateType, password, alias, publicKey, privateKey,
                    installationType, usage);

            // The entry is written before Count. If the second write does not happen, the extra
            // key lies beyond Count and readers ignore it.
            storage.setValue(KEY_CERT_PREFIX.at(newCount), StorageValue.fromString(data));
            storage.setValue(KEY_COUNT, StorageValue.fromInt(newCount));
        } catch (UnsupportedEncodingException e) {
            // The Java platform requires every runtime to support UTF-8, so this path is treated
            // as an internal error rather than a recoverable one.
            LOGGER.error("UTF-8 is not supported. That's strange", e);
            throw new IllegalStateException(e);
        }
    }

    /**
     * Joins the ten fields in index order. StringBuilder writes a null text field as the word
     * null, and that word is read back as the value. A separator inside issuer, serial, password,
     * alias or install type would shift every later field on read; hex-encoded binary fields
     * cannot contain one. Null keys become empty fields. certificateType and usage must be
     * non-null because methods are called on them.
     */
    protected static String encodePendingCertData(
            String issuerDn, String serialNumber, byte[] certificate, CertificateType certificateType, String password, String alias,
            byte[] publicKey, byte[] privateKey, String installationType, CertificateUsage usage) throws UnsupportedEncodingException {
        String encodedCert = StringUtils.byteArrayToHex(certificate);

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(issuerDn)
                .append(SEPARATOR)
                .append(serialNumber)
                .append(SEPARATOR)
                .append(encodedCert)
                .append(SEPARATOR)
                .append(certificateType.asString())
                .append(SEPARATOR)
                .append(password)
                .append(SEPARATOR)
                .append(alias)
                .append(SEPARATOR)
                .append(Optional.fromNullable(publicKey).isPresent() ? StringUtils.byteArrayToHex(publicKey) : "")
                .append(SEPARATOR)
                .append(Optional.fromNullable(privateKey).isPresent() ? StringUtils.byteArrayToHex(privateKey) : "")
                .append(SEPARATOR)
                .append(installationType)
                .append(SEPARATOR)
                .append(usage.getValue());

        return StringUtils.byteArrayToHex(stringBuilder.toString().getBytes(UTF_8));
    }

    /**
     * Finds a pending certificate with the default VPN and apps usage.
     */
    public Optional<PendingCertificate> findPendingCertificate(String expectedIssuerDn, String expectedSerialNumber) {
        final Optional<PendingCertificate> foundCertificate = findPendingCertificate(expectedIssuerDn, expectedSerialNumber,
                CertificateUsage.USAGE_VPN_AND_APPS);
        return foundCertificate;
    }

    /**
     * Decodes every stored entry and returns the first one whose issuer, serial and usage all
     * match. Later duplicates are never returned.
     */
    public Optional<PendingCertificate> findPendingCertificate(String expectedIssuerDn, String expectedSerialNumber, CertificateUsage usage) {
        List<PendingCertificate> pendingCerts = this.getPendingCertificates();

        for (PendingCertificate pendingCert : pendingCerts) {
            if (pendingCert.isTheSame(expectedIssuerDn, expectedSerialNumber, usage)) {
                return Optional.of(pendingCert);
            }
        }
        return Optional.absent();
    }

    /**
     * Matches any usage. Like the other removals, it deletes only the first matching entry per
     * call.
     */
    public void removeAllPendingCertificates(String expectedIssuerDn, String expectedSerialNumber) {
        removePendingCertificate(expectedIssuerDn, expectedSerialNumber, CertificateUsageMatcher.all());
    }

    public synchronized void removePendingCertificate(String expectedIssuerDn, String expectedSerialNumber) {
        removePendingCertificate(expectedIssuerDn, expectedSerialNumber, CertificateUsageMatcher.matches(CertificateUsage.USAGE_VPN_AND_APPS));
    }

    /**
     * Scans entries 1 to Count, skipping missing keys, and removes only the first match. For
     * example, with Count 3 and a match at 1: Cert1 is deleted, Count becomes 2, and Cert2 and
     * Cert3 move to Cert1 and Cert2.
     */
    public synchronized void removePendingCertificate(String expectedIssuerDn, String expectedSerialNumber, CertificateUsageMatcher matcher) {

        int count = storage.getValue(KEY_COUNT).getInteger().or(0);

        for (int index = 1; index <= count; index++) {
            String rawData = storage.getValue(KEY_CERT_PREFIX.at(index)).getString().orNull();
            if (rawData != null) {

                try {
                    byte[] decoded = StringUtils.hexToByteArray(rawData).or(new byte[0]);
                    String data = new String(decoded, UTF_8);
                    String[] elements = SEPARATOR_PATTERN.split(data);

                    if (certificateMatches(elements, expectedIssuerDn, expectedSerialNumber, matcher)) {

                        storage.deleteKey(KEY_CERT_PREFIX.at(index));
                        // Count is lowered before the shift. The shift is bounded by the old count
                        // passed in, not by the stored value.
                        storage.setValue(KEY_COUNT, StorageValue.fromInt(count - 1));

                        renumberPendingCertificateKeys(index, count);

                        LOGGER.debug("Pending CERT issuer:{} | serial:{} removed!", expectedIssuerDn, expectedSerialNumber);

                        return;

                    }
                } catch (UnsupportedEncodingException e) {
                    LOGGER.error("We don't support UTF8???", e);
                }
            }
        }
    }

    /**
     * Moves each entry from lowestIndex + 1 through count down by one key, closing the gap at
     * lowestIndex. The caller must already have deleted that key.
     */
    private void renumberPendingCertificateKeys(int lowestIndex, int count) {
        int index = lowestIndex + 1;
        while (index <= count) {
            StorageValue value = storage.getValue(KEY_CERT_PREFIX.at(index));
            storage.deleteKey(KEY_CERT_PREFIX.at(index));
            storage.setValue(KEY_CERT_PREFIX.at(index - 1), value);
            index++;
        }
    }

    /**
     * Removes the whole section, Count included, so the next add starts again at index 1.
     */
    public synchronized void clearPendingCertificates() {
        LOGGER.debug("delete the section from db");
        storage.deleteSection(PENDING_CERT_SECTION);
    }

    /**
     * Reads entries 1 to Count in order. A missing key is skipped rather than ending the loop, so
     * the list can be shorter than Count.
     */
    public synchronized List<PendingCertificate> getPendingCertificates() {
        int count = storage.getValue(KEY_COUNT).getInteger().or(0);

        List<PendingCertificate> result = new ArrayList<>();
        for (int index = 1; index <= count; index++) {
            String rawData = storage.getValue(KEY_CERT_PREFIX.at(index)).getString().orNull();

            final PendingCertificate data = parseData(rawData);
            if (data != null) {
                result.add(data);
            }
        }

        return result;
    }

    /**
     * Returns null only for a missing key. An entry needs at least the first four fields. Later
     * fields fall back as follows: alias to null, password to empty, install type to silent, usage
     * to USAGE_VPN_AND_APPS, and keys and certificate to empty arrays.
     */
    private static PendingCertificate parseData(String rawData) {
        if (rawData == null) {
            return null;
        }

        try {
            byte[] data = StringUtils.hexToByteArray(rawData).or(new byte[0]);
            String unhexed = new String(data, UTF_8);

            // Pattern.split drops trailing empty strings. The length checks below absorb this by
            // falling back to defaults.
            String[] elements = SEPARATOR_PATTERN.split(unhexed);

            int length = elements.length;

            byte[] publicKey = getByteArrayByIndex(elements, INDEX_PUBLIC_KEY);
            byte[] privateKey = getByteArrayByIndex(elements, INDEX_PRIVATE_KEY);
            byte[] certificate = getByteArrayByIndex(elements, INDEX_DATA);
            String alias = length > INDEX_ALIAS_KEY ? elements[INDEX_ALIAS_KEY] : null;
            String password = length > INDEX_PASSWORD ? elements[INDEX_PASSWORD] : "";
            String installationType = length > INDEX_INSTALL_TYPE ? elements[INDEX_INSTALL_TYPE] : SILENT_INSTALL_TYPE;
            CertificateUsage certificateUsage = parseUsageFromElements(elements);

            // The constructor takes the keys before the alias, unlike the stored field order.
            return new PendingCertificate(
                    elements[INDEX_ISSUER], elements[INDEX_SERIAL],
                    certificate, CertificateType.fromString(elements[INDEX_CERT_TYPE]), password,
                    publicKey, privateKey, alias, installationType, certificateUsage);
        } catch (UnsupportedEncodingException e) {
            LOGGER.error("UTF-8 is not supported. That's strange", e);
            throw new IllegalStateException(e);
        }
    }

    private static CertificateUsage parseUsageFromElements(String[] elements) {
        CertificateUsage usage = CertificateUsage.USAGE_VPN_AND_APPS;

        if (elements.length > INDEX_USAGE_TYPE) {
            usage = parseCertificateUsage(elements[INDEX_USAGE_TYPE]);
        }
        return usage;
    }

    /**
     * Falls back to USAGE_VPN_AND_APPS both for text that is not an integer and for an integer
     * that no usage constant maps to.
     */
    private static CertificateUsage parseCertificateUsage(String value) {
        Optional<Integer> integerValue = ParseUtils.parseInteger(value);

        if (integerValue.isPresent()) {
            Optional<CertificateUsage> pars = CertificateUsage.fromInteger(integerValue.get());

            if (pars.isPresent()) {
                return pars.get();
            }
        }

        return CertificateUsage.USAGE_VPN_AND_APPS;
    }
}
