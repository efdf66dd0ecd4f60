/*
 * Looks up an installed package's signatures through PackageManager and hashes the first one. A
 * missing package, a package with no signatures and a missing SHA-1 provider all surface as
 * SignatureNotFoundException.
 */
package net.quaritor.mobicontrol.signature;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.google.inject.Inject;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import net.quaritor.mobicontrol.util.StringUtils;

/**
 * {@link CertificateDetector} on Android's PackageManager: the SHA-1 of the package's signing certificate, as
 * uppercase hex.
 */
public class AndroidCertificateDetector implements CertificateDetector {
    private final PackageManager packageManager;

    @Inject
    public AndroidCertificateDetector(final Context context) {
        packageManager = context.getPackageManager();
    }

    @Override
    public String getSignatureHash(final String packageName) throws SignatureNotFoundException {
        try {
            // Only index 0 is hashed, so for a package with several signers the result depends on
            // the order the platform returns them in.
            final Signature[] signatures = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
            if (signatures == null || signatures.length == 0) {
                // This is thrown inside the try but not caught there, because the catch lists only
                // the lookup and digest exceptions.
                throw new SignatureNotFoundException("no signature for " + packageName, null);
            }
            return StringUtils.byteArrayToHex(MessageDigest.getInstance("SHA-1").digest(signatures[0].toByteArray()));
        } catch (final PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            throw new SignatureNotFoundException("no signature for " + packageName, e);
        }
    }
}
