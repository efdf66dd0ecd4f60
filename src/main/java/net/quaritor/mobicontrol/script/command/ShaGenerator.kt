/*
 * Computes SHA-1 or SHA-512 hashes of a string through StringUtils after Assert.hasLength checks
 * the input. It rewraps the checked exceptions from those hash helpers as ShaGeneratorException,
 * so callers such as the secure prof-string command catch a single type.
 */
package net.quaritor.mobicontrol.script.command

import java.io.UnsupportedEncodingException
import java.security.NoSuchAlgorithmException

import net.quaritor.mobicontrol.util.Assert
import net.quaritor.mobicontrol.util.StringUtils

object ShaGenerator {
    fun generateSha1Hash(inputString: String): String {
        Assert.hasLength(inputString, "inputString parameter can't be null or empty.")
        return doGenerateSha1Hash(inputString)
    }

    fun generateSha512Hash(inputString: String): String {
        Assert.hasLength(inputString, "inputString parameter can't be null or empty.")
        return doGenerateSha512Hash(inputString)
    }

    /**
     * Both missing-algorithm and encoding failures become ShaGeneratorException, with the original
     * kept as the cause; the SHA-512 path below catches only the missing-algorithm case.
     */
    private fun doGenerateSha1Hash(inputString: String): String {
        return try {
            StringUtils.getSha1(inputString)
        } catch (e: NoSuchAlgorithmException) {
            throw ShaGeneratorException("SHA1 not supported on this device", e)
        } catch (e: UnsupportedEncodingException) {
            throw ShaGeneratorException("SHA1 not supported due to Encoding error.", e)
        }
    }

    private fun doGenerateSha512Hash(inputString: String): String {
        return try {
            StringUtils.getSha512(inputString)
        } catch (e: NoSuchAlgorithmException) {
            throw ShaGeneratorException("SHA-512 not supported on this device", e)
        }
    }
}
