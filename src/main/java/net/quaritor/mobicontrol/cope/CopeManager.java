package net.quaritor.mobicontrol.cope;

/**
 * Profile operations; NoopCopeManager implements it where there is no COPE implementation.
 */
public interface CopeManager {

    /**
     * Deletes the profile on the device.
     */
    void deleteProfile();

    /**
     * Sets a new affiliation id.
     *
     * @param affiliationId The affiliation id to set
     */
    void setAffiliationId(String affiliationId);

}
