/*
 * Describes the agent's stored connection identity: device id, name, site, class, certificate
 * alias, enrollment data, Android account type, debug mode and server version. Most getters return
 * a Guava Optional for values that may not be set, while a few return plain values. It also covers
 * lifecycle operations: clear, lock and unlock together with waitIfLocked, backup and restore
 * through a ConnectionBackupStorage, and restore from a KeyValueString.
 */
package net.quaritor.comm.connectionsettings;

import com.google.common.base.Optional;

import net.quaritor.mobicontrol.agent.config.ConnectionBackupStorage;
import net.quaritor.mobicontrol.util.KeyValueString;

public interface ConnectionSettings {

    void storeConnection(String siteName, String deviceName, String deviceId);

    void setDeviceId(String deviceId);

    /**
     * Optional lets callers tell an unset id apart from a set one without null checks.
     */
    Optional<String> getDeviceId();

    void setDeviceName(String deviceName);

    void setSiteName(String siteName);

    void setDeviceClass(String deviceClass);

    Optional<String> getDeviceClass();

    void setClientCertificateAlias(String clientCertificateAlias);

    String getClientCertificateAlias();

    Optional<String> getDeviceName();

    Optional<String> getSiteName();

    void setEnrolledUserEmailAddress(String enrolledUserEmailAddress);

    Optional<String> getEnrolledUserEmailAddress();

    void setManagedGooglePlayAccountRequestToken(String requestToken);

    Optional<String> getManagedGooglePlayTokenUrl();

    void setAgentUniqueId(String agentUniqueId);

    String getAgentUniqueId();

    void setAndroidAccountType(AndroidWorkGoogleAccountType type);

    AndroidWorkGoogleAccountType getAndroidWorkGoogleAccountType();

    /**
     * Check if the skip Google Account addition flag is set.
     */
    boolean isSkipGoogleAccountAdditionFlagSet();

    void clear();

    void lock();

    void unlock();

    void restoreFromKeyString(KeyValueString keyValueString);

    void waitIfLocked();

    void setEnrollmentId(String enrollmentId);

    void setEnrollmentMethod(int enrollmentMethod);

    Optional<String> getEnrollmentId();

    void setDebugMode(boolean isDebug);

    boolean isDebugMode();

    /**
     * backup and restore take the same ConnectionBackupStorage type and are meant to be used as a
     * pair.
     */
    void backup(ConnectionBackupStorage backupStorage);

    void restore(ConnectionBackupStorage backupStorage);

    void deleteEnrollmentId();

    String getDsVersion();

    RequestTokenUrl getEnrolledRequestTokenUrlTemplate();

    void setAddDeviceRuleId(int addDeviceRuleId);
}
