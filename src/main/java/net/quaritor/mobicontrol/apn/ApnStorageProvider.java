package net.quaritor.mobicontrol.apn;

import com.google.common.base.Optional;

import java.util.List;

import net.quaritor.mobicontrol.apn.util.GenericMdmApnSettingsDbUtilsException;

/**
 * Abstraction to save, read, and delete APNs from database.
 */
public interface ApnStorageProvider {

    /**
     * Marks the record with this id as the default APN. GenericMdmApnSettingsManager ignores the
     * returned flag.
     */
    boolean setDefaultApnRecord(long id) throws GenericMdmApnSettingsDbUtilsException;

    /**
     * @return true if an APN record already exists in the data store.
     */
    boolean isApnAlreadyAdded(long id) throws GenericMdmApnSettingsDbUtilsException;

    /**
     * @return id of the added APN record.
     */
    long addApnRecord(ApnSettings apnSettings) throws GenericMdmApnSettingsDbUtilsException;

    /**
     * Deletes the APN record with the given id.
     */
    void deleteApnRecord(long id) throws GenericMdmApnSettingsDbUtilsException;

    /**
     * Returns preferred Apn record.
     * @return Preferred Apn record, absent if no preferred Apn record is found.
     */
    Optional<ApnSettings> getPreferredApnSettings() throws GenericMdmApnSettingsDbUtilsException;

    /**
     * Provide the list of all APN records.
     */
    List<ApnSettings> getApnSettingsList() throws GenericMdmApnSettingsDbUtilsException;

    /**
     * Provide the list of APN records configured on current operator.
     */
    List<ApnSettings> getCurrentOperatorApnSettingsList() throws GenericMdmApnSettingsDbUtilsException;
}
