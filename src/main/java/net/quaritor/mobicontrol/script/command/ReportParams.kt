/*
 * Pulls the value after the first -report flag out of script arguments as a KeyValueString.
 */
package net.quaritor.mobicontrol.script.command

import net.quaritor.mobicontrol.util.KeyValueString

object ReportParams {

    private const val REPORT = "-report"

    @JvmStatic
    fun extract(args: Array<String>): KeyValueString? =
        args.indexOf(REPORT).let { i ->
            return if (i != -1 && i + 1 < args.size)
                // If the flag is missing or is the last element, the result is null. For example,
                // [-report, "a=1"] parses a=1 without its quotes.
                KeyValueString(args[i + 1].removeSurrounding("\""))
            else null
        }


}
