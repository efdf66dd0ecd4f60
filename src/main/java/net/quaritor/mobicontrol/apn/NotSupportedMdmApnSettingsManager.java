/*
 * APN manager for when APN is unsupported. Creating, deleting, listing and reading the preferred
 * APN all throw UnsupportedApnException. isApnConfigured and setPreferredApn still reach the
 * storage provider through the parent. Because that exception extends ApnSettingsException,
 * SelectedApnItem records the device's APN as "Unavailable".
 */
package net.quaritor.mobicontrol.apn;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.util.List;

/**
 * This class will be used when APN is not supported.
 *
 */
public class NotSupportedMdmApnSettingsManager extends GenericMdmApnSettingsManager {

    @Inject
    public NotSupportedMdmApnSettingsManager(final ApnStorageProvider apnStorageProvider) {
        super(apnStorageProvider);
    }

    @Override
    public long createApnSettings(final ApnSettings apnSettings) throws ApnSettingsException {
        throw new UnsupportedApnException("");
    }

    @Override
    public Optional<ApnSettings> getPreferredApnSettings() throws ApnSettingsException {
        throw new UnsupportedApnException("");
    }

    @Override
    public List<ApnSettings> getApnSettingsList() throws ApnSettingsException {
        throw new UnsupportedApnException("");
    }

    @Override
    public List<ApnSettings> getCurrentOperatorApnSettingsList() throws ApnSettingsException {
        throw new UnsupportedApnException("");
    }

    @Override
    public void deleteApn(final long id) throws ApnSettingsException {
        throw new UnsupportedApnException("");
    }
}
