package net.quaritor.mobicontrol.script.command;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

import net.quaritor.mobicontrol.util.Assert;
import net.quaritor.mobicontrol.util.StringUtils;

/**
 * A simple class for generating SHA1s.
 */
public class SHA1Generator {
    /**
     * The routine that generates the SHA1 string from an input string.
     * @param inputString String to generate SHA1 from.
     * @return SHA1 string.
     * @throws SHA1GeneratorException if the SHA1 cannot be generated.
     */
    public String generateSHA1Hash(String inputString) throws SHA1GeneratorException {
        // Null or empty input is rejected before hashing, so an empty string never yields a hash.
        Assert.hasLength(inputString, "inputString parameter can't be null or empty.");
        return doGenerateSha1Hash(inputString);
    }

    private static String doGenerateSha1Hash(String inputString) throws SHA1GeneratorException {
        // Both checked exceptions from getSha1 become SHA1GeneratorException with the cause kept,
        // so callers handle one type.
        try {
            return StringUtils.getSha1(inputString);
        } catch(NoSuchAlgorithmException exception) {
            throw new SHA1GeneratorException("SHA1 not supported on this device", exception);
        } catch (UnsupportedEncodingException exception) {
            throw new SHA1GeneratorException("SHA1 not supported due to Encoding Error.",exception);
        }
    }
}
