/*
 * Contract that applies an MDM configuration string and returns a string result.
 */
package net.quaritor.mobicontrol.mdm

interface MdmConfigurationManager {
    fun configure(configuration: String): String
}
