package net.quaritor.mobicontrol.androidwork;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.util.DeviceStorageProvider;
import net.quaritor.mobicontrol.util.PrefsStorage;
import net.quaritor.mobicontrol.util.PrefsTransaction;

/**
 * Work-profile and provisioning state kept in the "afw-prefs" store. Most values live in regular
 * storage, but the provision stage lives in device-protected storage.
 */
public class AfwPreferences {
    private static final String PREFS_NAME = "afw-prefs";
    private static final String EXCHANGE_PAYLOAD_ID = "exchange-payload-id";
    private static final String GMAIL_POLICY_HASH = "gmail-hash";
    private static final String GMAIL = "gmail";
    private static final String GMAIL_USER = "gmail-user";
    private static final String GMAIL_EXCHANGE_ID = "gmail-exchange-id";
    private static final String PROVISIONED = "provisioned";
    private static final String COPE_WP_DISABLED = "cope-wp-disabled";
    private static final String COPE = "cope";

    private static final String LOCK_STATUS = "lock-status";
    private static final String PROFILE_PROVISIONING_TASKS_COMPLETE = "profile-provisioning-tasks-complete";
    private static final String COPE_DEFAULT_USER_RESTRICTIONS_APPLIED_ON_RESTART = "cope-default-user-restrictions-applied-on-restart";
    
    private PrefsStorage storage;
    private PrefsStorage deviceProtectedStorage;

    private final DeviceStorageProvider deviceStorageProvider;

    @Inject
    public AfwPreferences(final DeviceStorageProvider deviceStorageProvider) {
        this.deviceStorageProvider = deviceStorageProvider;
    }

    /**
     * Created on first use and reused afterwards.
     */
    private PrefsStorage getDeviceProtectedStorage() {
        if (deviceProtectedStorage == null) {
            deviceProtectedStorage = deviceStorageProvider.getDeviceProtectedStorage(PREFS_NAME);
        }
        return deviceProtectedStorage;
    }

    /**
     * Created on first use and reused afterwards.
     */
    private PrefsStorage getStorage() {
        if (storage == null) {
            storage = deviceStorageProvider.getStorage(PREFS_NAME);
        }
        return storage;
    }

    /**
     * reset() is the only caller that passes true instead of false.
     */
    private static PrefsTransaction getTransaction() {
        return new PrefsTransaction(false);
    }

    public synchronized void setExchangePayloadId(final String payloadId) {
        getStorage().applyTransaction(
                getTransaction().addString(EXCHANGE_PAYLOAD_ID, payloadId));
    }

    /**
     * Returns null when no id was stored.
     */
    public synchronized String getExchangePayloadId() {
        return getStorage().getString(EXCHANGE_PAYLOAD_ID, null);
    }

    /**
     * Returns an empty string, not null, when no hash was stored.
     */
    public synchronized String getAfwGmailPolicyHash() {
        return getStorage().getString(GMAIL_POLICY_HASH, "");
    }

    public synchronized void setAfwGmailPolicyHash(final String hash) {
        getStorage().applyTransaction(
                getTransaction().addString(GMAIL_POLICY_HASH, hash));
    }

    public synchronized boolean isGmailAccountCreated() {
        return getStorage().getBoolean(GMAIL, false);
    }

    public synchronized void setGmailAccountCreated(final boolean status) {
        getStorage().applyTransaction(
                getTransaction().addBoolean(GMAIL, status));
    }

    /**
     * Only the stored user name is removed. The account-created flag under GMAIL keeps its value.
     */
    public synchronized void removeGmailAccount() {
        getStorage().applyTransaction(
                getTransaction().removeKey(GMAIL_USER));
    }

    public synchronized String getGmailUser() {
        return getStorage().getString(GMAIL_USER, null);
    }

    public synchronized void setGmailUser(final String user) {
        getStorage().applyTransaction(
                getTransaction().addString(GMAIL_USER, user));
    }

    public synchronized String getGmailExchangeId() {
        return getStorage().getString(GMAIL_EXCHANGE_ID, null);
    }

    public synchronized void setGmailExchangeId(final String exchangeId) {
        getStorage().applyTransaction(
                getTransaction().addString(GMAIL_EXCHANGE_ID, exchangeId));
    }

    /**
     * Set device in managed device with work profile mode;
     *
     * @param status true if in this mode, false otherwise
     */
    public void setManagedDeviceWithWorkProfileMode(final boolean status) {
        getStorage().applyTransaction(
                getTransaction().addBoolean(COPE, status));
    }

    /**
     * query device management mode
     *
     * @return true if device in managed device with work profile mode, false otherwise
     */
    public boolean isInManagedDeviceWithWorkProfileMode() {
        return getStorage().getBoolean(COPE, false);
    }

    /**
     * set COPE work profile status
     *
     * @param status true for disabled
     */
    public void setCopeWpDisabled(final boolean status) {
        getStorage().applyTransaction(
                getTransaction().addBoolean(COPE_WP_DISABLED, status));
    }

    /**
     * Returns True If the cope work profile is disabled
     *
     * @return if the cope work profile is disabled, false otherwise
     */
    public boolean isCopeWpDisabled() {
        return getStorage().getBoolean(COPE_WP_DISABLED, false);
    }

    /**
     * Return TRUE if the device has finished provision process
     */

    public synchronized boolean isMdmProvisioned() {
        // Both COMPLETED_PROVISION (1) and OUTSIDE_PROVISION (3) count as provisioned.
        // IN_PROGRESS_PROVISION (2), NOT_PROVISION (0) and FAILED_PROVISION (-1) do not.
        int stage = getMdmProvisionStage();
        return (stage == AfwProvisionStage.COMPLETED_PROVISION.getStage()) || (stage == AfwProvisionStage.OUTSIDE_PROVISION
                .getStage());
    }

    /**
     * get MDM provision stage
     *
     * @return mdm provision stage
     */

    public synchronized int getMdmProvisionStage() {
        // The device-protected copy wins whenever it exists. Regular storage is only the fallback
        // for a stage that has not been moved yet.
        boolean storedInDeviceProtectedStorage = getDeviceProtectedStorage().containsKey(PROVISIONED);
        PrefsStorage storage = storedInDeviceProtectedStorage ? getDeviceProtectedStorage() : getStorage();
        int stage = storage.getInt(PROVISIONED, AfwProvisionStage.NOT_PROVISION.getStage());
        // The first read without a device-protected entry copies the value found into
        // device-protected storage. That value is NOT_PROVISION (0) when neither store has one,
        // and later reads then take the first branch.
        if (!storedInDeviceProtectedStorage) {
            getDeviceProtectedStorage().applyTransaction(getTransaction().addInteger(PROVISIONED, stage));
        }
        return stage;
    }

    /**
     * set MDM provision stage
     *
     * @param provision provision stage
     */
    public synchronized void setMdmProvisioned(final AfwProvisionStage provision) {
        // Written only to device-protected storage. Any regular-storage copy is left as it is and
        // is no longer read once this key exists.
        getDeviceProtectedStorage().applyTransaction(
                getTransaction().addInteger(PROVISIONED, provision.getStage()));
    }

    /**
     * query lock state
     *
     * @return true if lock is active; otherwise false
     */
    public synchronized boolean isLocked() {
        return getStorage().getBoolean(LOCK_STATUS, false);
    }

    /**
     * Sets restriction applied status.
     */
    public synchronized void setCopeDefaultUserRestrictionsApplied(final boolean isApplied) {
        getStorage()
                .applyTransaction(getTransaction().addBoolean(COPE_DEFAULT_USER_RESTRICTIONS_APPLIED_ON_RESTART, isApplied));
    }

    /**
     * @return true if default restriction applied in work profile otherwise false.
     */
    public synchronized boolean isCopeDefaultUserRestrictionsApplied() {
        return getStorage().getBoolean(COPE_DEFAULT_USER_RESTRICTIONS_APPLIED_ON_RESTART, false);
    }

    /**
     * Sets profile provisioning tasks status as complete.
     */
    public synchronized void setProfileProvisioningTasksComplete(final boolean isComplete) {
        getStorage().applyTransaction(getTransaction().addBoolean(PROFILE_PROVISIONING_TASKS_COMPLETE, isComplete));
    }

    /**
     * @return True if device had completed tasks during profile provisioning (WORK PROFILE CREATION) otherwise false.
     */
    public synchronized boolean areProfileProvisioningTasksComplete() {
        return getStorage().getBoolean(PROFILE_PROVISIONING_TASKS_COMPLETE, false);
    }

    /**
     * Clear stored values.
     */
    public synchronized void reset() {
        // Only regular storage is cleared. The provision stage kept in device-protected storage is
        // not touched here.
        getStorage().applyTransaction(new PrefsTransaction(true));
    }
}
