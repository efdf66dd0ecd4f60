package net.quaritor.mobicontrol.script

import net.quaritor.mobicontrol.util.StringUtils
import org.slf4j.LoggerFactory

/**
 * Record names validator.
 */
object RecordValidator {

    private val LOGGER = LoggerFactory.getLogger(RecordValidator::class.java)

    /**
     * Validate that the record name is valid.
     * The name must start with any char for which [Character.isJavaIdentifierStart] is `true`.
     * The rest of the name must consist of any chars for which [Character.isJavaIdentifierPart] is `true`.
     *
     * @param recordLabel record name that needs to be validated
     * @return `true` if name is valid, `false` otherwise
     */
    fun isValidRecordLabel(recordLabel: String): Boolean {
        // An empty label is rejected. Example: "rec_1" is valid, "1rec" and "my-rec" are not.
        if (StringUtils.isEmpty(recordLabel) || !Character.isJavaIdentifierStart(recordLabel[0])) {
            LOGGER.debug("Invalid record label: {}", recordLabel)
            return false
        }

        // Index 0 is checked again as an identifier part, so it must pass both tests.
        for (i in 0 until recordLabel.length) {
            if (!Character.isJavaIdentifierPart(recordLabel[i])) {
                LOGGER.debug("Invalid record label: {}", recordLabel)
                return false
            }
        }
        return true
    }

}
