/*
 * Parses the file at a given path into a Gson JsonElement, closing the reader even when parsing
 * fails.
 */
package net.quaritor.mobicontrol.customdata

import com.google.gson.JsonElement
import com.google.gson.JsonParser
import java.io.FileNotFoundException
import java.io.FileReader

class JsonDataManager {
    @Throws(FileNotFoundException::class)
    fun getJsonData(path: String): JsonElement =
        FileReader(path).use { JsonParser.parseReader(it) }
}
