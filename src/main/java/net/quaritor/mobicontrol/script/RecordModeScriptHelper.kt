/*
 * Turns a parsed record_start statement into a record_end statement that carries the recorded
 * body, reading further lines from the caller's tokenizer until a matching end line appears. A bad
 * label, a missing end or a stray record_end with arguments cuts the statement down to its command
 * word.
 */
package net.quaritor.mobicontrol.script

import org.slf4j.LoggerFactory
import java.util.StringTokenizer

/**
 * Helper class that does record commands post processing.
 */
object RecordModeScriptHelper {

    private const val NEW_LINE_DELIMITER = "\n"
    private val LOGGER = LoggerFactory.getLogger(RecordModeScriptHelper::class.java)

    @JvmStatic
    fun processRecordCommand(tokenizer: StringTokenizer, statement: MutableList<String>) {

        if (statement.size > 1 && "record_start".equals(statement[0], ignoreCase = true)) {

            if (!tokenizer.hasMoreTokens()
                    || !RecordValidator.isValidRecordLabel(statement[1])
                    || !populateRecordStatementFromTokenizer(tokenizer, statement, statement[1])) {
                invalidateStatement(statement)
            }
        } else if (statement.size > 1 && "record_end".equals(statement[0], ignoreCase = true)) {
            invalidateStatement(statement)
        }
    }

    private fun populateRecordStatementFromTokenizer(tokenizer: StringTokenizer,
                                                     statement: MutableList<String>,
                                                     recordName: String): Boolean {

        val stringBuilder = StringBuilder()
        while (tokenizer.hasMoreTokens()) {
            // Reads up to the next newline. Passing a delimiter to nextToken leaves the caller's
            // tokenizer splitting on newlines only, and the first read returns any text left after
            // the label.
            val line = tokenizer.nextToken(NEW_LINE_DELIMITER)
            // taking subset of tokens splitting string by any whitespace character and always excluding trailing empty tokens
            val lineTokens = line.split(Regex("\\s+")).run {
                // For example, "record_end  foo  " splits to [record_end, foo, ""]; the last
                // non-empty index is 1, so two tokens remain. A leading space produces an empty
                // first token, so an indented end line never matches.
                val lastNonEmptyTokenIndex = indexOfLast { it.isNotEmpty() }
                if (lastNonEmptyTokenIndex >= 0) take(lastNonEmptyTokenIndex + 1) else emptyList<String>()
            }.toTypedArray()


            // The keyword ignores case, but the label must match exactly. On success the statement
            // becomes [record_end, label, ..., body].
            if (lineTokens.size > 1 && "record_end".equals(lineTokens[0], ignoreCase = true) && recordName == lineTokens[1]) {
                statement[0] = "record_end"
                statement.add(stringBuilder.toString())
                return true
            } else {
                // Lines are joined with no separator, because the newline delimiters are not
                // returned as tokens.
                stringBuilder.append(line)
            }
        }
        return false
    }

    private fun invalidateStatement(statement: MutableList<String>) {
        LOGGER.debug("statement {}", statement)
        val statementType = statement[0]
        statement.clear()
        statement.add(statementType)
    }

}
