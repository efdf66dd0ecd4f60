/*
 * Turns a key-value string into CollectedItems: item ids from the ITM key, each paired with a
 * schedule from ScheduleStorage, plus hard and soft size limits converted from kilobytes to bytes.
 * Any number parsing failure is rethrown as CollectedItemsParseException carrying the original
 * value.
 */
package net.quaritor.mobicontrol.datacollection

import com.google.common.annotations.VisibleForTesting
import com.google.inject.Inject
import net.quaritor.mobicontrol.util.Assert
import net.quaritor.mobicontrol.util.KeyValueString

class CollectedItemsParser @Inject constructor(private val scheduleStorage: ScheduleStorage) {

    fun parse(value: String, ruleId: Int, sectionName: String): CollectedItems {
        Assert.notNull(value, "value parameter can't be null.")
        return try {
            doParse(value, ruleId, sectionName)
        } catch (e: NumberFormatException) {
            throw CollectedItemsParseException(value, e)
        }
    }

    private fun doParse(value: String, ruleId: Int, sectionName: String): CollectedItems {
        val keyValueStr = KeyValueString(value)
        val itemIds = parseItemIds(keyValueStr.getString(ITEMS_TOKEN))
        // Keeps items in insertion order while collapsing equal ones.
        val collectedItems: MutableSet<CollectedItem> = LinkedHashSet()
        for (itemId in itemIds) {
            // The schedule id is read from the same CS0 key on every pass, so only the item id
            // varies between lookups.
            val scheduleId = keyValueStr.getInt(SCHEDULE_ID_TOKEN, 0)
            val schedule = scheduleStorage[scheduleId.toString(), ruleId, itemId, sectionName]
            // One missing schedule discards the whole result, including items already gathered,
            // and zeroes both limits.
            if (schedule == null) {
                return CollectedItems(
                    emptySet(),
                    0,
                    0
                )
            }
            val item = CollectedItem(
                itemId, if (isTemRule(sectionName)) ruleId else 0, schedule
            )
            collectedItems.add(item)
        }
        // Widening to Long before multiplying keeps large values from overflowing Int; e.g. DEVH=5
        // gives 5 * 1024 = 5120 bytes.
        val hardMax = keyValueStr.getInt(DEVH_TOKEN, 0).toLong() * BYTES_IN_KBYTE
        val softMax = keyValueStr.getInt(DEVL_TOKEN, 0).toLong() * BYTES_IN_KBYTE
        return CollectedItems(collectedItems, hardMax, softMax)
    }

    companion object {
        private fun isTemRule(sectionName: String): Boolean {
            return "TEM" == sectionName
        }

        /**
         * Quotes are stripped and the rest split on commas, so "'3','7'" gives [3, 7]; null gives
         * an empty list, while an empty string becomes [""] and fails in toInt.
         */
        private fun parseItemIds(tokens: String?): List<Int> {
            val itemIds: MutableList<String> = ArrayList()
            if (tokens != null) {
                itemIds.addAll(tokens.replace("'", "").split(","))
            }
            return itemIds.map { it.toInt() }
        }

        @VisibleForTesting
        val SCHEDULE_ID_TOKEN = "CS0"

        @VisibleForTesting
        val DEVH_TOKEN = "DEVH"

        @VisibleForTesting
        val DEVL_TOKEN = "DEVL"

        @VisibleForTesting
        val ITEMS_TOKEN = "ITM"

        @VisibleForTesting
        val BYTES_IN_KBYTE = 1024
    }
}
