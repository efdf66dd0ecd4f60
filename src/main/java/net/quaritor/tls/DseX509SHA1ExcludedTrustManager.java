/*
 * Extends the delegating X.509 trust manager so that server chains signed with SHA-1 are rejected
 * before the usual delegated validation runs. checkServerTrusted drops a trailing self-signed
 * certificate and tests the signature algorithm of every certificate that remains. It then looks
 * for the issuer of the last remaining certificate, first among the platform default trust store's
 * accepted issuers and then among hex-encoded roots from the injected RootCertificateStorage. Only
 * a root found in that storage is tested for SHA-1. When these checks pass, the full uncut chain
 * goes to the superclass.
 */
package net.quaritor.tls;

import com.google.common.base.Optional;

import java.io.ByteArrayInputStream;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import net.quaritor.comm.ConnectionHandler;
import net.quaritor.mobicontrol.util.StringHexUtils;
import net.quaritor.ssl.DelegatingTrustChecker;
import net.quaritor.ssl.DelegatingX509TrustManager;
import net.quaritor.ssl.RootCertificateStorage;
import net.quaritor.ssl.SslSha1SignatureCertificateException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This wrapper of {@link X509TrustManager} does the following:
 * It removes root from the certificate chain and checks signature algorithm of the intermediate
 * certificate that is used to sign the root.
 * <p>
 * Certificate chain of one element is not valid anyway, so we don't deal with it here.
 * <p/>
 * The implementation checks the following:
 * - Root certificate, which was sent as part of the chain.
 * - Root certificate is always taken in the order:
 * 1. From the default keystore.
 * 2. User trusted rooted when not found in default keystore.
 */
public class DseX509SHA1ExcludedTrustManager extends DelegatingX509TrustManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(DseX509SHA1ExcludedTrustManager.class);
    /**
     * Matched as a substring of the lower-cased signature algorithm name, so a name such as
     * SHA1withRSA, lower-cased to sha1withrsa, is caught.
     */
    private static final String ALG_SHA1_OBJECT_ID_NAME = "sha1";
    /**
     * Compared case-insensitively with the certificate's signature algorithm OID as a second test,
     * so a certificate is flagged if either its name or this OID matches.
     */
    private static final String ALG_SHA1_OID = "1.2.840.10040.4.3";

    /**
     * Source of extra roots stored as hex strings; consulted only when the default trust store has
     * no verifying issuer for the chain's last remaining certificate.
     */
    private final RootCertificateStorage rootCertificateStorage;

    /**
     * Setting a param to the parent class
     *
     * @param strategy
     * @param host
     * @param connectionHandlers
     */
    @Inject
    public DseX509SHA1ExcludedTrustManager(DelegatingTrustChecker strategy, String host, Set<ConnectionHandler> connectionHandlers, RootCertificateStorage rootCertificateStorage) {
        super(strategy, host, connectionHandlers);
        this.rootCertificateStorage = rootCertificateStorage;
    }

    @Override
    public void checkServerTrusted(final X509Certificate[] certificates, final String authType)
            throws CertificateException {
        // An empty array would make the last-element lookup in
        // getPartialChainIfRootIncludedInChain go out of bounds, so it is rejected first.
        if (certificates.length == 0) {
            LOGGER.error("We received an empty certificate chain.");
            throw new CertificateException();
        }

        // For a chain [leaf, intermediate, selfSignedRoot] this yields [leaf, intermediate]; a
        // chain whose last element is not self-signed comes back unchanged.
        X509Certificate[] partialChain = getPartialChainIfRootIncludedInChain(certificates);
        // Happens for a one-element chain whose only certificate has equal issuer and subject DNs.
        if (partialChain.length == 0) {
            LOGGER.error("Certificate chain contains only a self-signed certificate.");
            throw new CertificateException();
        }
        // This is the last certificate left after cutting, such as the intermediate in the example
        // above; its issuer is what the stores are searched for.
        X509Certificate rootCertFromPartialChain = partialChain[partialChain.length - 1];

        // Runs before the store lookup, so a SHA-1 certificate anywhere in the cut chain fails
        // without any key store being read.
        throwIfSha1AlgorithmInTheChain(partialChain);
        throwIfRootIsSelfSignedAndSha1(rootCertFromPartialChain);
        // The original array, including any self-signed root that was cut, goes to the delegated
        // check; the cut copy is used only for the SHA-1 checks.
        super.checkServerTrusted(certificates, authType);
    }

    private void throwIfRootIsSelfSignedAndSha1(X509Certificate rootCertFromPartialChain) throws CertificateException {
        // Stays empty if the platform trust store cannot be read, so the lookup below misses and
        // the storage roots are tried instead.
        List<X509Certificate> defaultCertificates = new ArrayList<>();
        try {
            defaultCertificates = Arrays.asList(getKeyStoreX509Certificates());
        } catch (NoSuchAlgorithmException | KeyStoreException e) {
            LOGGER.error("Failed to get the default keystore root certificates", e);
        }

        Optional<X509Certificate> rootCertFromDefaultKeyStore = findRootOfIntermediateInStore(defaultCertificates, rootCertFromPartialChain);
        // If the default trust store holds a verifying issuer, the method ends without an
        // algorithm test; only a root found in storage is tested for SHA-1.
        if(!rootCertFromDefaultKeyStore.isPresent()){
            final Collection<String> rootCertsFromStorage = rootCertificateStorage.getMcRootCertsFromStorage();
            // If any stored entry fails to decode, CertificateException is thrown from here and
            // the whole server check fails.
            List<X509Certificate> x509Certificates = convertHexCertsToX509(rootCertsFromStorage);
            Optional<X509Certificate> rootCertFromStorage = findRootOfIntermediateInStore(x509Certificates, rootCertFromPartialChain);
            if(rootCertFromStorage.isPresent()) {
                throwIfSha1Algorithm(rootCertFromStorage.get());
            } else {
                // Finding no matching root in either place is not treated as an error, and
                // validation continues with the delegated check.
                LOGGER.debug("Could not find root certificate to check algorithm");
            }
        }

    }

    //visibleForTesting
    X509Certificate[] getKeyStoreX509Certificates() throws NoSuchAlgorithmException, KeyStoreException {
        // Initialising the factory with a null KeyStore makes it use the platform's default trust
        // material, whose accepted issuers form the default root set.
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagerFactory.init((KeyStore) null);
        // Only the first trust manager from the default factory is used, cast to X509TrustManager.
        X509TrustManager x509Tm = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];
        return x509Tm.getAcceptedIssuers();
    }

    //visibleForTesting
    static void throwIfSha1AlgorithmInTheChain(X509Certificate[] partialChain)
            throws SslSha1SignatureCertificateException {
        // The first certificate with a SHA-1 match throws and stops the loop.
        for (X509Certificate x : partialChain) {
            throwIfSha1Algorithm(x);
        }
    }

    private static void throwIfSha1Algorithm(final X509Certificate x) throws SslSha1SignatureCertificateException {
        if (isUsingSha1SignatureAlgorithm(x)) {
            throw new SslSha1SignatureCertificateException("Chain contains SHA1 algorithm which is deprecated");
        }
    }

    static X509Certificate decodeFromHexToX509(final String hexCert) throws CertificateException {
        try {
            // The hex text is decoded to raw bytes and then parsed by the standard X.509
            // CertificateFactory.
            byte[] decoded = StringHexUtils.decodeHex(hexCert);
            ByteArrayInputStream bis = new ByteArrayInputStream(decoded);
            return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(bis);
        } catch (CertificateException e) {
            final String exceptionMessage = "Failed to convert HEX to X509 Certificate.";
            LOGGER.error(exceptionMessage, e);
            // The parse failure is logged, then rethrown wrapped, with the original exception as
            // its cause.
            throw new CertificateException(e);
        }
    }

    private static Optional<X509Certificate> findRootOfIntermediateInStore(List<X509Certificate> certsStore, X509Certificate rootCandidateCertificateFromPartialChain) {
        Optional<X509Certificate> rootCertificateFromStore = Optional.absent();
        for (X509Certificate certificate : certsStore) {
            // A store entry whose subject DN equals the candidate's issuer DN is only a shortlist
            // match; the signature check below decides.
            if (rootCandidateCertificateFromPartialChain.getIssuerDN().equals(certificate.getSubjectDN())) {
                try {
                    // verify throws when this store certificate's key did not sign the candidate,
                    // and the search then goes on; so the result is the first entry that both
                    // matches and verifies, or absent for an empty store or no match.
                    rootCandidateCertificateFromPartialChain.verify(certificate.getPublicKey());
                    rootCertificateFromStore = Optional.of(certificate);
                    break;
                } catch (CertificateException | NoSuchAlgorithmException | InvalidKeyException | NoSuchProviderException | SignatureException e) {
                    LOGGER.debug("Not the root");
                }
            }
        }
        return rootCertificateFromStore;
    }

    private static List<X509Certificate> convertHexCertsToX509(Collection<String> hexCertificates) throws CertificateException{
        // Every entry is decoded, and a bad one is not skipped.
        List<X509Certificate> rootCertificates = new ArrayList<>(hexCertificates.size());
        for(String cert : hexCertificates) {
            rootCertificates.add(decodeFromHexToX509(cert));
        }
        return rootCertificates;
    }

    private static X509Certificate[] getPartialChainIfRootIncludedInChain(X509Certificate[] certificates) {
        X509Certificate root = certificates[certificates.length - 1];
        // Here, self-signed means only that the issuer and subject DNs are equal; the signature
        // itself is not checked.
        if (root.getIssuerDN().equals(root.getSubjectDN())) {
            LOGGER.debug("Cut root from the chain");
            // Arrays.copyOf returns a new, shorter array, so the caller's array is left as it was.
            certificates = Arrays.copyOf(certificates, certificates.length - 1);
        }
        return certificates;
    }

    private static boolean isUsingSha1SignatureAlgorithm(X509Certificate x) {
        // toLowerCase makes the substring test ignore case.
        return x.getSigAlgName().toLowerCase().contains(ALG_SHA1_OBJECT_ID_NAME)
                || ALG_SHA1_OID.equalsIgnoreCase(x.getSigAlgOID());
    }
}
