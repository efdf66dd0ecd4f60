/*
 * Implements ApnSettingsManager by passing each operation to the injected ApnStorageProvider. It
 * turns the provider's GenericMdmApnSettingsDbUtilsException into an ApnSettingsException with a
 * short message. Creation may make two provider calls, first adding the record and then marking it
 * preferred. isApnConfigured is the one method that logs a failure and answers false instead of
 * throwing.
 */
package net.quaritor.mobicontrol.apn;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.util.List;

import net.quaritor.mobicontrol.apn.util.GenericMdmApnSettingsDbUtilsException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GenericMdmApnSettingsManager implements ApnSettingsManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(GenericMdmApnSettingsManager.class);
    private final ApnStorageProvider apnStorageProvider;

    @Inject
    public GenericMdmApnSettingsManager(final ApnStorageProvider apnStorageProvider) {
        this.apnStorageProvider = apnStorageProvider;
    }

    /**
     * Marks the new record preferred only when the settings ask to be default and the provider
     * returned an id above 0. A failure in either call is thrown as one ApnSettingsException, even
     * when addApnRecord has already returned an id.
     */
    @Override
    public long createApnSettings(final ApnSettings apnSettings) throws ApnSettingsException {

        LOGGER.debug("adding new APN:{}", apnSettings);
        long id;
        try {
            id = apnStorageProvider.addApnRecord(apnSettings);
            if (apnSettings.isDefault() && id > 0) {
                LOGGER.debug("setting the APN with id {} as preferred", id);
                apnStorageProvider.setDefaultApnRecord(id);
            }
        } catch (final GenericMdmApnSettingsDbUtilsException e) {
            throw new ApnSettingsException("Error setting APN", e);
        }
        LOGGER.debug("added new APN:{}, id={}", apnSettings.getApnName(), id);

        return id;
    }

    @Override
    public void deleteApn(final long id) throws ApnSettingsException {
        LOGGER.debug("deleting APN with id={}", id);

        try {
            apnStorageProvider.deleteApnRecord(id);
        } catch (final GenericMdmApnSettingsDbUtilsException e) {
            throw new ApnSettingsException("Error deleting APN", e);
        }
        LOGGER.debug("deleted APN with id={}", id);
    }

    /**
     * A storage error is logged and reported as false, so callers cannot tell a failed lookup from
     * an APN that is not present.
     */
    @Override
    public boolean isApnConfigured(final long id) {
        try {
            return apnStorageProvider.isApnAlreadyAdded(id);
        } catch (final GenericMdmApnSettingsDbUtilsException e) {
            LOGGER.error("Error checking if APN is configured: {}", id, e);
            return false;
        }
    }

    /**
     * The result is absent when the provider finds no preferred record; only a storage error
     * becomes an exception.
     */
    @Override
    public Optional<ApnSettings> getPreferredApnSettings() throws ApnSettingsException {
        try {
            return apnStorageProvider.getPreferredApnSettings();
        } catch (final GenericMdmApnSettingsDbUtilsException e) {
            throw new ApnSettingsException("Error getting preferred apn", e);
        }
    }

    /**
     * Unlike createApnSettings, this passes the id to the provider without checking that it is
     * above 0.
     */
    @Override
    public void setPreferredApn(final long id) throws ApnSettingsException {
        LOGGER.debug("Setting preferred APN with id={}", id);

        try {
            apnStorageProvider.setDefaultApnRecord(id);
        } catch (final GenericMdmApnSettingsDbUtilsException e) {
            throw new ApnSettingsException("Error setting preferred APN: " + id, e);
        }
    }

    @Override
    public List<ApnSettings> getApnSettingsList() throws ApnSettingsException {
        try {
            return apnStorageProvider.getApnSettingsList();
        } catch (final GenericMdmApnSettingsDbUtilsException e) {
            throw new ApnSettingsException("Error getting apn list", e);
        }

    }

    @Override
    public List<ApnSettings> getCurrentOperatorApnSettingsList() throws ApnSettingsException {
        try {
            return apnStorageProvider.getCurrentOperatorApnSettingsList();
        } catch (final GenericMdmApnSettingsDbUtilsException e) {
            throw new ApnSettingsException("Error getting current operator apn list", e);
        }

    }
}
