package net.quaritor.mobicontrol.enrollmentspecificid

/**
 * Provides methods for management of the Enrollment-Specific ID.
 */
@SuppressWarnings("squid:S1214")
public interface EnrollmentSpecificIdManager {

    /**
     * Stores the fresh Enrollment-Specific ID provided by the EnrollmentSpecificIdReceiver.
     */
    fun storeEnrollmentSpecificId() : Unit

    /**
     * Sets the organization ID for managed profile enrollment scenarios.
     * @param organizationId the organization ID to set.
     */
    fun setOrganizationId(organizationId: String) : Unit

    /**
     * Called when the organization ID is not available after the provisioning is completed.
     */
    fun onOrganizationIdNotAvailable() : Unit

    /**
     * Shows whether the managed profile provisioning with organization ID is needed or not.
     * @return true if provisioning process is not complete and organization ID is needed, `false` otherwise.
     */
    fun shouldRequestOrganizationId() : Boolean

}
