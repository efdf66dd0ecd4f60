package net.quaritor.mobicontrol.util

/**
 * Setup Wizard info helper.
 */
interface SetupWizardInfo {

    /**
     * Tells whether the setup wizard has been run on the current device or not.
     *
     * @return true if the wizard has been run on the device, false otherwise.
     */
    val isComplete: Boolean

    /**
     * Tells whether the provisioning mode is on.
     *
     * @return true if provisioning mode is on.
     */
    val isProvisioningPending: Boolean
}
