/*
 * Logs SHA-256 digests of the app's signing certificates, each as uppercase hex. The legacy
 * signatures list is read first. On API 28 and above it then reads the signing info's current
 * signers and its certificate history. Each source catches its own failures, so an error in one
 * still lets the others be logged.
 */
package net.quaritor.vpn.logging

import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.os.Build
import dagger.hilt.android.qualifiers.ApplicationContext
import java.security.MessageDigest
import java.util.Locale
import javax.inject.Inject
import javax.inject.Singleton
import net.quaritor.vpn.util.getPackageInfoCompat
import org.slf4j.LoggerFactory

/**
 * Dumps app signing certificate digests. Only the SHA-256 hashes of each certificate
 * are written to the logs – no raw certificate bytes or other sensitive data.
 */
@Singleton
class AppSignatureLogger @Inject constructor(
    @ApplicationContext private val context: Context
) {
    private val logger = LoggerFactory.getLogger(javaClass)

    fun logAppSignatures() {
        logLegacySignatures()
        logSigningInfoSignatures()
    }

    @Suppress("DEPRECATION")
    private fun logLegacySignatures() {
        try {
            val packageInfo = context.packageManager.getPackageInfoCompat(
                context.packageName,
                PackageManager.GET_SIGNATURES
            )
            // Null entries are dropped, and a null array becomes an empty list, so the log then
            // shows count=0.
            val signatureDigests = packageInfo.signatures
                ?.filterNotNull()
                ?.map { it.sha256Hex() }
                ?: emptyList()

            logger.info(
                "App signatures (deprecated packageInfo.signatures), digest=SHA-256, count={}, values={}",
                signatureDigests.size,
                signatureDigests
            )
        } catch (e: PackageManager.NameNotFoundException) {
            logger.error("Failed to read app signatures via deprecated API", e)
        }
    }

    private fun logSigningInfoSignatures() {
        // GET_SIGNING_CERTIFICATES and signingInfo exist only from API 28. Older devices log that
        // this source is unavailable and return.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            logger.info("App signatures (packageInfo.signingInfo) are not available below API ${Build.VERSION_CODES.P}")
            return
        }

        try {
            val packageInfo = context.packageManager.getPackageInfoCompat(
                context.packageName,
                PackageManager.GET_SIGNING_CERTIFICATES
            )
            val signingInfo = packageInfo.signingInfo

            // Separate try blocks mean a failure reading the current signers does not stop the
            // history from being logged.
            try {
                val signers = signingInfo?.apkContentsSigners
                logSignatures("App signatures (packageInfo.signingInfo.apkContentsSigners)", signers)
            } catch (e: Exception) {
                logger.error("Failed to read app signatures via signingInfo.apkContentsSigners", e)
            }

            try {
                val signatureHistory = signingInfo?.signingCertificateHistory
                logSignatures("App signatures (packageInfo.signingInfo.signingCertificateHistory)", signatureHistory)
            } catch (e: Exception) {
                logger.error("Failed to read app signatures via signingInfo.signingCertificateHistory", e)
            }
        } catch (e: PackageManager.NameNotFoundException) {
            logger.error("Failed to read app signatures via signingInfo API", e)
        }
    }

    private fun logSignatures(source: String, signatures: Array<Signature>?) {
        // A null array, for example when signingInfo is null, is still logged, with count=0 and an
        // empty list.
        val signatureDigests = signatures?.map { it.sha256Hex() } ?: emptyList()
        logger.info("$source, digest=SHA-256, count={}, values={}", signatureDigests.size, signatureDigests)
    }

    private fun Signature.sha256Hex(): String {
        // Hashes the signature's raw encoded bytes, so the digest stays the same for the same
        // certificate across runs.
        val digest = MessageDigest.getInstance("SHA-256").digest(toByteArray())
        return digest.toHex()
    }

    /**
     * Each byte becomes two uppercase hex digits, and a negative byte is printed unsigned: -1
     * gives "FF" and 10 gives "0A". A 32-byte digest therefore yields 64 characters.
     */
    private fun ByteArray.toHex(): String =
        joinToString(separator = "") { byte -> "%02X".format(Locale.US, byte) }
}
