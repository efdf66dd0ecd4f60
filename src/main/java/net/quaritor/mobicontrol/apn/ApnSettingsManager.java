package net.quaritor.mobicontrol.apn;

import com.google.common.base.Optional;

import java.util.List;

/**
 * The device-side APN store. Ids returned by createApnSettings are what ApnProcessor stores and
 * later passes to deleteApn and isApnConfigured. It treats a returned id of zero or less as a
 * failed create. isApnConfigured declares no exception, so it serves for the quiet checks that
 * prune mappings and skip existing APNs.
 */
public interface ApnSettingsManager {

    /**
     * Creates new APN
     * @param apnSettings APN settings which will be created
     * @return id of the created APN
     * @throws ApnSettingsException
     */
    long createApnSettings(ApnSettings apnSettings) throws ApnSettingsException;

    /**
     * Deletes APN specified by id.
     * @param apnId APN id to be deleted
     * @throws ApnSettingsException
     */
    void deleteApn(long apnId) throws ApnSettingsException;

    /**
     * Gets all APN settings.
     * @return list of ApnSettings
     * @throws ApnSettingsException
     */
    List<ApnSettings> getApnSettingsList() throws ApnSettingsException;

    /**
     * Gets APN settings list for current operator
     * @return list of ApnSettings
     * @throws ApnSettingsException
     */
    List<ApnSettings> getCurrentOperatorApnSettingsList() throws ApnSettingsException;

    /**
     * Gets preferred APN.
     * @return ApnSettings for preferred APN.
     * @throws ApnSettingsException
     */
    Optional<ApnSettings> getPreferredApnSettings() throws ApnSettingsException;

    /**
     * Sets preferred APN with a specified id.
     * @param apnSettingsId APN id to be made preferred
     * @throws ApnSettingsException
     */
    void setPreferredApn(long apnSettingsId) throws ApnSettingsException;

    /**
     * Checks if APN is configured on device
     * @param id APN id
     */
    boolean isApnConfigured(long id);
}
