/*
 * Produces a named custom data value by reading a JSON file through JsonDataManager and evaluating
 * a JsonPath expression against it. read checks the config's file path first, then takes the
 * expression from the "JP" parameter; a failed match yields an empty string, while file read
 * errors surface as CustomDataReaderException.
 */
package net.quaritor.mobicontrol.customdata

import com.jayway.jsonpath.JsonPath
import com.jayway.jsonpath.PathNotFoundException
import java.io.IOException
import javax.inject.Inject
import net.quaritor.mobicontrol.util.StringUtils

class JsonCustomDataReader @Inject constructor(
    private val jsonDataManager: JsonDataManager
) : CustomDataReader {
    private val JSON_PATH = "JP"

    @Throws(CustomDataReaderException::class)
    override fun read(config: CustomDataConfig): CustomData {
        validate(config)
        val name = config.name
        val path = config.path
        val parameter = config.getParameter(JSON_PATH)
        val s = readValue(path, parameter)
        return DefaultCustomData(name, s)
    }

    @Throws(CustomDataReaderException::class)
    private fun validate(config: CustomDataConfig) {
        if (StringUtils.isEmpty(config.path)) {
            throw CustomDataReaderException("File path parameter for custom data JSON is empty.")
        }
    }

    @Throws(CustomDataReaderException::class)
    private fun readValue(filePath: String, jsonPath: String): String {
        try {
            // An empty expression is handled like a failed match, so the file is never opened and
            // the result is an empty string.
            if (jsonPath == "")
                throw PathNotFoundException()
            val jsonData = jsonDataManager.getJsonData(filePath)
            val jsonResult = JsonPath.read<Any>(jsonData.asJsonObject.toString(), jsonPath)
            return jsonResult.toString()
        } catch (e: IOException) {
            throw CustomDataReaderException("Failed to parse JSON file(IOException) $filePath", e)
        } catch (e: PathNotFoundException) {
            return ""
        }
    }
}
