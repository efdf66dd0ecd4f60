/*
 * Turns one JSON entry of a priority profile into a PriorityInstallableData, and throws
 * ScriptCommandException for malformed entries. getInstallableData reads the id, priority, blocker
 * flag and blocked-by list in that order, and each getter validates its attribute first. Entries
 * with a 'file' attribute become PACKAGE items keyed by that file name. All other entries become
 * PAYLOAD items keyed by 'id', with ids taken from 'payloadId'. Package entries are also checked
 * against the 'packages' table and the installation status in PriorityConfigurationStorage.
 */
package net.quaritor.mobicontrol.script.priorityprofile

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.google.inject.Inject
import net.quaritor.mobicontrol.installconfig.InstallationStatus
import net.quaritor.mobicontrol.installconfig.InstallationType
import net.quaritor.mobicontrol.script.ScriptCommandException
import net.quaritor.mobicontrol.storage.helper.DatabaseHelper

class PriorityInstallableFactory @Inject constructor(private val databaseHelper: DatabaseHelper, private val priorityConfigurationStorage: PriorityConfigurationStorage) {

    companion object {
        private const val RECORD_JSON_ID = "id"
        private const val PAYLOAD_JSON_ID = "payloadId"
        private const val PACKAGE_JSON_ID = "file"
        private const val IS_BLOCKER_JSON_ID = "isBlocker"
        private const val PRIORITY_JSON_ID = "priority"
        private const val BLOCKED_BY_JSON_ID = "blockedBy"
    }

    /**
     * Each getter validates as it reads, so the first bad attribute in the order id, priority,
     * isBlocker, blockedBy decides the exception.
     */
    fun getInstallableData(jsonObject: JsonObject): PriorityInstallableData {
        val id = getId(jsonObject)
        val priority = getPriority(jsonObject)
        val isBlocker = getIsBlocker(jsonObject)
        val blockedByIndexes = getBlockedByIndexes(jsonObject)

        return if (jsonObject.has(PACKAGE_JSON_ID)) {
            // Package entries have no record id, and their only id is the file name; only they go
            // through the metadata check.
            validateMetaDataPresent(id)
            PriorityInstallableData(null, InstallationType.PACKAGE, setOf(id), priority, isBlocker, blockedByIndexes)
        } else {
            PriorityInstallableData(id, InstallationType.PAYLOAD, getPayloadIds(id, jsonObject), priority, isBlocker, blockedByIndexes)
        }
    }

    /**
     * Requires exactly one of 'file' and 'id', prefers 'file', and insists the chosen value is a
     * JSON string.
     */
    private fun getId(jsonObject: JsonObject): String {
        validateRecordIds(jsonObject)
        val idAttributeName = if (jsonObject.has(PACKAGE_JSON_ID)) PACKAGE_JSON_ID else RECORD_JSON_ID
        val idElement = jsonObject[idAttributeName]
        validateValueAsString(idAttributeName, idElement)
        // asString already gives unquoted text, so this strips only literal quote characters at
        // both ends; a value whose text is "abc" with quotes becomes abc, and abc stays abc.
        return idElement.asString.removeSurrounding("\"")
    }

    private fun getPriority(jsonObject: JsonObject): Double {
        // Validation comes first, so a string priority such as "5" is rejected even though
        // asDouble could parse it.
        validatePriority(jsonObject)
        return if (jsonObject.has(PRIORITY_JSON_ID)) {
            jsonObject[PRIORITY_JSON_ID].asDouble
        } else {
            // no priority given: use the largest possible value
            Double.MAX_VALUE
        }
    }

    /**
     * Accepts either one string or an array of strings; a missing attribute throws, and an empty
     * array yields an empty set.
     */
    private fun getPayloadIds(id: String, jsonObject: JsonObject): Set<String> {
        if (!jsonObject.has(PAYLOAD_JSON_ID)) {
            throw ScriptCommandException("No '${PAYLOAD_JSON_ID}' attribute for payload $id")
        }

        val payloadIdJsonElement = jsonObject[PAYLOAD_JSON_ID]

        // LinkedHashSet drops duplicates and keeps first-seen order, so ["b","a","b"] gives {b,
        // a}.
        val ids: MutableSet<String> = LinkedHashSet()

        if (payloadIdJsonElement is JsonArray) {
            payloadIdJsonElement.forEach { jsonIdElement ->
                validateValueAsString(PAYLOAD_JSON_ID, jsonIdElement)
                ids += jsonIdElement.asString.removeSurrounding("\"")
            }
        } else {
            validateValueAsString(PAYLOAD_JSON_ID, payloadIdJsonElement)
            ids += payloadIdJsonElement.asString.removeSurrounding("\"")
        }

        return ids.toSet()
    }

    private fun getIsBlocker(jsonObject: JsonObject): Boolean {
        // An absent 'isBlocker' means false and needs no priority.
        return if (jsonObject.has(IS_BLOCKER_JSON_ID)) {
            validateIsBlocker(jsonObject)
            jsonObject[IS_BLOCKER_JSON_ID].asBoolean
        } else {
            false
        }
    }

    private fun getBlockedByIndexes(jsonObject: JsonObject): List<Int> {
        // An absent attribute and an empty array both give an empty list; otherwise the validated
        // array is converted by a fresh Gson instance.
        return if (jsonObject.has(BLOCKED_BY_JSON_ID)) {
            val jsonElement = jsonObject[BLOCKED_BY_JSON_ID]
            validateBlockedBy(jsonElement)
            val listType = object : TypeToken<List<Int>>() {}.type
            Gson().fromJson(jsonElement, listType)
        } else {
            emptyList()
        }
    }

    private fun validateRecordIds(jsonObject: JsonObject) {
        val hasPackageIdAttribute = jsonObject.has(PACKAGE_JSON_ID)
        val hasRecordIdAttribute = jsonObject.has(RECORD_JSON_ID)

        if (hasPackageIdAttribute && hasRecordIdAttribute) {
            throw ScriptCommandException("Both '$RECORD_JSON_ID' and '$PACKAGE_JSON_ID' attributes are present: $jsonObject")
        }

        if (!hasPackageIdAttribute && !hasRecordIdAttribute) {
            throw ScriptCommandException("Both '$RECORD_JSON_ID' and '$PACKAGE_JSON_ID' attributes are absent: $jsonObject")
        }
    }

    /**
     * Rejects numbers, booleans, arrays, objects and JSON null; an id of 42 fails even though
     * asString could render it.
     */
    private fun validateValueAsString(attributeName: String, jsonElement: JsonElement) {
        if (!jsonElement.isJsonPrimitive || !jsonElement.asJsonPrimitive.isString) {
            throw ScriptCommandException("The value of '$attributeName' attribute is not a string: $jsonElement")
        }
    }

    private fun validatePriority(jsonObject: JsonObject) {
        if (jsonObject.has(PRIORITY_JSON_ID)) {
            val jsonElement = jsonObject[PRIORITY_JSON_ID]
            if (!jsonElement.isJsonPrimitive || !jsonElement.asJsonPrimitive.isNumber) {
                throw ScriptCommandException("The value of '$PRIORITY_JSON_ID' attribute is not a number: $jsonElement")
            }
        }
    }

    private fun validateIsBlocker(jsonObject: JsonObject) {
        // This is reached only when the attribute exists, so the lookup is non-null; any boolean,
        // even false, still requires a sibling 'priority'.
        val jsonElement = jsonObject[IS_BLOCKER_JSON_ID]
        if (!jsonElement.isJsonPrimitive || !jsonElement.asJsonPrimitive.isBoolean) {
            throw ScriptCommandException("The value of '$IS_BLOCKER_JSON_ID' attribute is not a boolean: $jsonElement")
        } else {
            if (!jsonObject.has(PRIORITY_JSON_ID)) {
                throw ScriptCommandException("'$PRIORITY_JSON_ID' attribute is missing for blocker entry: $jsonObject")
            }
        }

    }

    private fun validateBlockedBy(blockedBy: JsonElement) {
        // A non-array such as 3 throws before the loop. After that, [0, 2] passes, while [1.5] and
        // [-1] throw.
        if (blockedBy !is JsonArray) {
            throw ScriptCommandException("The value of '$BLOCKED_BY_JSON_ID' attribute is not an array: $blockedBy")
        }
        for (jsonElement in blockedBy) {
            if (!(jsonElement.isJsonPrimitive && jsonElement.asJsonPrimitive.isNumber && !jsonElement.asString.contains("."))) {
                throw ScriptCommandException("The value of '$BLOCKED_BY_JSON_ID' attribute contain non-integer: $jsonElement")
            } else {
                if (jsonElement.asInt < 0) {
                    throw ScriptCommandException("The value of '$BLOCKED_BY_JSON_ID' attribute contain negative number: $jsonElement")
                }
            }
        }
    }

    private fun validateMetaDataPresent(packageName: String) {
        // Throws only when the name has no row in 'packages' and its installation status is null
        // or UNDEFINED; any other recorded status lets the package pass without metadata.
        databaseHelper.database.query("packages", null, "name=?", arrayOf(packageName), null, null, null).use {
            if (it.numberOfRows == 0) {
                if (packageInstallationNotStarted(packageName)) {
                    throw ScriptCommandException("Metadata is not present: $packageName")
                }
            }
        }
    }

    private fun packageInstallationNotStarted(packageName: String): Boolean {
        val installationStatus = priorityConfigurationStorage.fetchInstallationStatus(packageName)
        // A null status from storage counts as not started, the same as UNDEFINED.
        return installationStatus == null || installationStatus == InstallationStatus.UNDEFINED
    }

}
