package net.quaritor.mobicontrol.common

import com.google.common.base.Optional

import java.util.ArrayList
import java.util.Arrays

import net.quaritor.mobicontrol.util.StringUtils

import org.slf4j.Logger
import org.slf4j.LoggerFactory

object ServerVersionParser {
    private val LOGGER: Logger = LoggerFactory.getLogger(ServerVersionParser::class.java)
    private const val DS_VERSION_PARTS_SIZE = 3

    /**
     * Get the DS version to compare and to check if the DS version is compatible or not.
     *
     * @param dsVersion The ds version retrieved from the server.
     * @return DS version in the form of an array of integers.
     */
    @JvmStatic
    fun getServerVersionParts(dsVersion: String): Optional<Array<Int>> {
        var result: Optional<Array<Int>>
        // An empty version skips parsing and yields absent.
        if (!StringUtils.isEmpty(dsVersion)) {
            try {
                val list = getVersionParts(dsVersion)
                val intList: MutableList<Int> = ArrayList(list.size)
                for (version in list) {
                    // A non-numeric part such as "14.x" throws here; the catch below logs it and
                    // returns absent.
                    intList.add(version.toInt())
                }

                // Copies to exactly three parts, so extra parts are dropped: "14.2.0.1234" gives
                // [14, 2, 0].
                val versionParts: Array<Int> = Arrays.copyOf(intList.toTypedArray(), DS_VERSION_PARTS_SIZE)
                result = Optional.of(versionParts)
                return result
            } catch (ex: Exception) {
                LOGGER.error("server version is not valid", ex)
            }
        }

        result = Optional.absent()
        return result
    }

    private fun getVersionParts(serverVersion: String): Collection<String> {
        // Kotlin splits on the literal ".", not a regex.
        return serverVersion.split(".")
    }
}
