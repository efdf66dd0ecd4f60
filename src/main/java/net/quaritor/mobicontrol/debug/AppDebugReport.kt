/*
 * Builds debug reports into a zip, optionally partial or filtered per item, and lists report
 * categories.
 */
package net.quaritor.mobicontrol.debug

import net.quaritor.mobicontrol.debug.item.ReportItem

interface AppDebugReport {
    fun dump(zipFilePath: String?, isPartial: Boolean, filterByItem: ((ReportItem) -> Boolean)?, onFinish: Runnable?)
    fun dumpAndSendToSotiFtp()

    val availableCategories: Set<String?>
}
