package net.quaritor.mobicontrol.cope;

import java.util.List;

import javax.annotation.Nullable;

import net.quaritor.comm.CommException;
import net.quaritor.comm.connectionsettings.AndroidWorkGoogleAccountType;
import net.quaritor.mobicontrol.customdata.CustomData;
import net.quaritor.mobicontrol.event.EventMessage;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.packager.PackageDescriptor;
import net.quaritor.mobicontrol.script.ScriptCommandException;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.snapshot.SnapshotItemException;
import net.quaritor.mobicontrol.ui.views.MessageEntryItem;

/**
 * Contract the outside agent uses to reach the inside agent on a COPE device; the docs below
 * describe each call from that side.
 */
public interface CopeManagedDeviceProfileService {
    /**
     * Execute script by sending execution script plugin message to inside agent.
     * @param scriptAsLines
     * @throws ScriptCommandException
     */
    void executeLegacyScript(String[] scriptAsLines) throws ScriptCommandException;

    /**
     * Get GSF ID from inside agent.
     * @return
     */
    String getGsfId();

    /**
     *
     * @return boolean value of insider agent online status
     */
    boolean isOnline();

    /**
     * Registers work tied to the inside agent connecting; isOnline() gives the current state.
     */
    void registerRunnableOnConnected(final Runnable runnable);

    /**
     * Return Exchange client id from inside agent settings.
     *
     * @return exchange client id
     */
    String getExchangeId();

    /**
     * Retrieves user Id from the inside agent settings.
     * @return user id
     */
    @Nullable
    String getAzureUserId();

    /**
     * Retrieves tenant Id from the inside agent settings.
     * @return tenant id if available
     */

    @Nullable
    String getAzureTenantId();

    /**
     * Retrieves device id from the inside agent settings.
     * @return device id if available
     */
    @Nullable
    String getAzureDeviceId();

    /**
     * Resets enrolled enterprise account and enrolls new account with newer token received from outside
     * @param accessToken access token
     * @param accountType Type of account
     * @return result of reset operation
     */
    boolean resetEnterpriseAccount(String accessToken, AndroidWorkGoogleAccountType accountType);

    /**
     * Gets installed Applications as PackageId array.
     * @return list of PackageId's as String
     */
    List<String> getInstalledApplications() throws SnapshotItemException;

    /**
     * Import device client certificates from the outside agent to the inside agent
     * @param clientCertificates
     * @param privateKeyArray
     * @param password
     */
    void importClientAndServerCertificates(String[] clientCertificates, String[] privateKeyArray, String password);

    /**
     * Gets installed Application's certificate list.
     * @return list of certificates
     */
    List<String> getInstalledCerts() throws SnapshotItemException;

    /**
     * Executes native java script on the Android
     */
    void executeJavaScript(String scriptContent) throws ScriptCommandException;

    /**
     * Will be used for processing communication messages
     * @param responseData
     * @throws CommException
     */
    void processCommMessage(final byte[] responseData) throws CommException;

    /**
     * Sends remote control key event.
     * @param remoteKeyCode
     */
    void processRemoteControlKeyEvent(int remoteKeyCode);

    /**
     * Sets settings storage value
     * @param section
     * @param key
     * @param value
     * @return whether value already exists or not
     */
    boolean setSettingsStorageValue(final String section, final String key, final String value);

    /**
     * @param storageKey storage key
     * @param value
     * @return whether value already exists or not
     */
    boolean setSettingsStorageValue(final StorageKey storageKey, final String value);

    /**
     * Get Packages for snapshot
     * @return List of PackageDescriptors
     */
    List<PackageDescriptor> getPackagesForSnapshot();

    /**
     * Mirrors event log message from the outside agent to the inside agent.
     * @param eventMessage
     * @return boolean whether event is mirrored or not
     */
    boolean mirrorEventLogMessage(EventMessage eventMessage);

    void postPredefinedAgentState(boolean cygnus, String[] arrayOfInts, String debug, String error, String warning);

    boolean sendMessage(Message managedGooglePlayAccountEnrolledMessage);

    void saveMessageCenterMessage(MessageEntryItem item);

    /**
     * Counterpart of setSettingsStorageValue; CopeManagedDeviceSettingsCopyUtil deletes keys
     * through this before copying values, so stale entries do not survive.
     */
    boolean deleteSettingsStorageValue(StorageKey key);

    boolean deleteSettingsStorageValue(String section, String key);

    /**
     * Removes a whole section on the inside agent; CopeManagedDeviceSettingsCopyUtil calls it
     * before refilling that section.
     */
    boolean deleteSettingsStorageSection(String s);

    /**
     * Request generation of the debug report.
     * @param shouldIncludeAgentLogsWithoutDataLimit
     * @return Returns value for whether manual report generation is requested or not
     */
    boolean requestDebugReport(final boolean shouldIncludeAgentLogsWithoutDataLimit);

    /**
     * Invokes inside agent to create managed google play account
     */
    void createManagedGooglePlayAccount();

    /**
     * @return the list containing Managed Google Play Account attributes: gms account, domain,
     *         account exist status.
     */
    List<String> getManagedGooglePlayAccount();

    /**
     * Backs CopeManagedDeviceCustomDataManager.readFromUri, so custom data reads from the outside
     * agent are answered by the inside agent.
     */
    CustomData readCustomDataFromUri(String name, String customDataUri);

    List<CustomData> readAllCustomData();

    /**
     * Backs CustomDataManager.readAllWithoutReportingErrors, which CustomDataChangeNotifier calls
     * after every snapshot is sent.
     */
    List<CustomData> readAllCustomDataWithoutReportingErrors();
}
