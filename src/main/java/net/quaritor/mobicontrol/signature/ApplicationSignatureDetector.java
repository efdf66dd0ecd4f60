package net.quaritor.mobicontrol.signature;

import android.Manifest;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.agent.Agent;
import net.quaritor.mobicontrol.permission.PermissionsChecker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static net.quaritor.mobicontrol.signature.Constants.GENERIC_PLUGIN_HASH_SIGNATURE;
import static net.quaritor.mobicontrol.signature.Constants.REM_RELEASE_HASH_SIGNATURE;
import static net.quaritor.mobicontrol.signature.Constants.SOTI_INTERNAL_HASH_SIGNATURE;
import static net.quaritor.mobicontrol.signature.Constants.SOTI_RELEASE_HASH_SIGNATURE;

/**
 * Checks the agent package's signature hash against fixed known hashes and against other packages.
 * A failed hash lookup is logged and counts as no match.
 */
public class ApplicationSignatureDetector {
    private static final Logger LOGGER = LoggerFactory.getLogger(ApplicationSignatureDetector.class);
    private static final String SIGNATURE_NOT_FOUND_ERROR_LOG = "unable to find android package to get signature:";

    public static final String SYSTEM_PACKAGE_NAME = "android";

    /**
     * Holding both permissions counts as platform access even when the agent is not system signed.
     */
    private static final String[] SYSTEM_PERMISSIONS = {
            Manifest.permission.INSTALL_PACKAGES,
            Manifest.permission.DELETE_PACKAGES
    };

    private final CertificateDetector detector;
    private final String packageName;
    private final PermissionsChecker permissionsChecker;

    @Inject
    public ApplicationSignatureDetector(
            @Agent final String packageName,
            final CertificateDetector detector,
            final PermissionsChecker permissionsChecker) {
        this.detector = detector;
        this.packageName = packageName;
        this.permissionsChecker = permissionsChecker;
    }

    /**
     * Logs the current package's hash and the system's hash.
     */
    public void logHashes() {
        try {

            // Both lookups share one try, so a failure on the agent's own hash also skips the
            // system hash line.
            LOGGER.info("app signature: {}", detector.getSignatureHash(packageName));
            LOGGER.info("system signature: {}", detector.getSignatureHash(SYSTEM_PACKAGE_NAME));
        } catch (final SignatureNotFoundException e) {
            LOGGER.error(SIGNATURE_NOT_FOUND_ERROR_LOG, e);
        }
    }

    /**
     * Determines if the current package is signed with a SOTI internal signature.
     *
     * @return true if package is signed with a SOTI internal certificate
     */
    public boolean isSignedWithSotiInternalSignature() {
        // The hash stays null when the lookup fails. The comparison then returns false because the
        // constant is the receiver of equals.
        String signatureHash = null;

        try {
            signatureHash = detector.getSignatureHash(packageName);
        } catch (final SignatureNotFoundException e) {
            LOGGER.error(SIGNATURE_NOT_FOUND_ERROR_LOG, e);
        }

        return isSotiInternalSignature(signatureHash);
    }

    /**
     * Determines if the current package is signed with an internal signature or release signature.
     *
     * @return true if package is signed with an internal or a release signature
     */
    public boolean isSignedWithSotiReleaseOrInternalSignature() {
        String signatureHash = null;

        try {
            signatureHash = detector.getSignatureHash(packageName);
        } catch (final SignatureNotFoundException e) {
            LOGGER.error(SIGNATURE_NOT_FOUND_ERROR_LOG, e);
        }

        // This is true for any of the three release hashes or the internal hash.
        return isSotiSignature(signatureHash) || isSotiInternalSignature(signatureHash);
    }

    public boolean isSotiReleaseSignature() {
        String signatureHash = null;

        try {
            signatureHash = detector.getSignatureHash(packageName);
        } catch (final SignatureNotFoundException e) {
            LOGGER.error(SIGNATURE_NOT_FOUND_ERROR_LOG, e);
        }
        return isSotiSignature(signatureHash);
    }

    /**
     * Determines if the signature provided is one of the known release signatures.
     *
     * @param signatureHash package hash
     * @return true if the hash matches a known release certificate
     */
    private static boolean isSotiSignature(final String signatureHash) {
        // Each constant is on the left, so a null hash yields false instead of throwing.
        final boolean isExpected =
                SOTI_RELEASE_HASH_SIGNATURE.equals(signatureHash) ||
                        REM_RELEASE_HASH_SIGNATURE.equals(signatureHash) ||
                        GENERIC_PLUGIN_HASH_SIGNATURE.equals(signatureHash);

        return isExpected;
    }

    /**
     * Determines if the signature provided is the SOTI internal signature.
     *
     * @param signatureHash package hash
     * @return true if the hash matches the internal certificate
     */
    private static boolean isSotiInternalSignature(final String signatureHash) {
        return SOTI_INTERNAL_HASH_SIGNATURE.equals(signatureHash);
    }

    /**
     * Checks whether the agent is system signed or has the platform permissions granted.
     *
     * @return true if system signed or the specific permissions are granted
     */
    public boolean hasPlatformPermissions() {
        // Permissions are checked only when the signature comparison fails.
        return isSystemSigned() || isSystemPermissionsGranted();
    }

    private boolean isSystemSigned() {
        // Compares the agent's own hash with that of the "android" package, so true means both
        // share the platform signing key.
        return matchesSpecialSignature(SYSTEM_PACKAGE_NAME);
    }

    private boolean isSystemPermissionsGranted() {
        return this.permissionsChecker.arePermissionsGranted(SYSTEM_PERMISSIONS);
    }

    /**
     * Checks if the supplied package's signature matches the signature of the current package's signature
     *
     * @param specialSignaturePackage package to check against self signature
     * @return true if the signatures of two packages match
     */
    public boolean matchesSpecialSignature(final String specialSignaturePackage) {
        // A missing signature for either package is reported as false, never as an exception.
        try {
            return isMatchedSignatureInternal(specialSignaturePackage);
        } catch (final SignatureNotFoundException e) {
            LOGGER.error(SIGNATURE_NOT_FOUND_ERROR_LOG, e);
            return false;
        }
    }

    private boolean isMatchedSignatureInternal(final String specialSignaturePackage) throws SignatureNotFoundException {
        // Either lookup can throw SignatureNotFoundException, which matchesSpecialSignature turns
        // into false.
        return detector.getSignatureHash(packageName).equals(detector.getSignatureHash(specialSignaturePackage));
    }
}
