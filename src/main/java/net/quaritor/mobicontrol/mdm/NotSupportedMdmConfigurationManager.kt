/*
 * Used where MDM is not supported: every configure call throws UnsupportedOperationException.
 */
package net.quaritor.mobicontrol.mdm

class NotSupportedMdmConfigurationManager : MdmConfigurationManager {
    override fun configure(configuration: String): String {
        throw UnsupportedOperationException("MDM configuration is not supported.")
    }
}
