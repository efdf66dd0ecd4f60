package net.quaritor.mobicontrol.accessibility

interface AccessibilityServiceManager {

    /**
     * Enables SotiDeviceAdminAccessibilityService as an accessibility service.
     * If the Accessibility service is already enabled, nothing will be performed
     */
    fun enable()

    /**
     * Disables SotiDeviceAdminAccessibilityService as an accessibility service.
     * If the Accessibility service is already disabled, nothing will be performed
     */
    fun disable()

    /**
     * Registers an 'AndroidAccessibilityService.onStateChanged' observer callback.
     * When the Accessibility Service state changes, the listener gets notified
     */
    fun registerStateChangeObserver()

    /**
     * @return true if SotiDeviceAdminAccessibilityService is the enabled Accessibility Service
     * @throws SotiGenericAccessibilityServiceException when the retrieval of the installed accessibility services
     * or the service itself failed
     */
    @Throws(SotiGenericAccessibilityServiceException::class)
    fun isEnabled(): Boolean

}
