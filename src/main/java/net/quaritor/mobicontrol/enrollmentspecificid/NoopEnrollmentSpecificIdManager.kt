/*
 * Implements the enrollment-specific ID contract with no effects: each call does nothing, and
 * shouldRequestOrganizationId always returns false.
 */
package net.quaritor.mobicontrol.enrollmentspecificid

class NoopEnrollmentSpecificIdManager : EnrollmentSpecificIdManager {
    override fun storeEnrollmentSpecificId() = Unit

    override fun setOrganizationId(organizationId: String) = Unit

    override fun onOrganizationIdNotAvailable() = Unit

    override fun shouldRequestOrganizationId(): Boolean {
        return false
    }

}
