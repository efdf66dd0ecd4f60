package net.quaritor.mobicontrol.email.exchange.configuration;

import java.util.Set;

import net.quaritor.mobicontrol.email.EmailAccount;
import net.quaritor.mobicontrol.email.common.EmailType;

/**
 * Container for Exchange account configuration properties.
 */
public interface BaseExchangeAccount extends EmailAccount {

    void setDisplayName(String displayName);

    void setEmailAddress(String emailAddress);

    void setServer(String server);

    void setDomain(String domain);

    void setUser(String user);

    void setPassword(String password);

    int getCalendarSyncPeriod();

    void setCalendarSyncPeriod(int calendarSyncPeriod);

    boolean isCalendarSyncEnabled();

    void setCalendarSyncEnabled(boolean calendarSyncEnabled);

    void setHtmlEnabled(boolean htmlEnabled);

    int getEmailSyncPeriod();

    void setEmailSyncPeriod(int emailSyncPeriod);

    /**
     * In simple sync the reader passes an empty string, after any stored value was applied.
     */
    void parsePeakDays(String peakDays);

    /**
     * The reader passes the stored value unchanged; in simple sync it passes 1 instead.
     */
    void parsePeakStartTime(int peakHours);

    /**
     * In simple sync the reader passes 24 << 16, which is 1572864, instead of the stored value.
     */
    void parsePeakEndTime(int peakHours);

    /**
     * Gets the value after convertSyncSchedule, so a stored -1 arrives as -2 and a stored 0 as -1.
     */
    void setPeakSyncSchedule(int peakSyncSchedule);

    void setOffPeakSyncSchedule(int offPeakSyncSchedule);

    boolean isSyncInRoaming();

    void setSyncInRoaming(boolean syncInRoaming);

    boolean isSimpleSync();

    void setSimpleSync(boolean simpleSync);

    BaseExchangeAccount getCredentialsCopy();

    String getEmailAddress();

    String getServer();

    boolean isServerDefined();

    String getDomain();

    boolean isDomainDefined();

    String getUser();

    boolean isUserDefined();

    String getPassword();

    String getDisplayName();

    boolean isHtmlEnabled();

    int getEmailSize();

    void setEmailSize(int maxEmailSize);

    /**
     * Return the set containing the names of the peak days.
     *
     * @return set of days.
     */
    Set<String> getPeakDays();

    /**
     * Return the start time of the active synchronization period.
     * @return the start time of the active synchronization period
     */
    int getPeakStartTime();

    /**
     * Return the end time of the active synchronization period.
     * @return the end time of the active synchronization period
     */
    int getPeakEndTime();

    /**
     * Return the peak sync schedule.
     * @return peak sync schedule
     */
    int getPeakSyncSchedule();

    /**
     * Return the off-peak sync schedule.
     * @return off-peak sync schedule
     */
    int getOffPeakSyncSchedule();

    /**
     * StoredPolicyHash is read from the storage when parsing the config.
     * @return stored policy hash
     */
    String getStoredPolicyHash();

    /**
     * The reader sets this from the section key named by the account id, read at index -1.
     */
    void setStoredPolicyHash(String policyHash);

    /**
     * CalculatedPolicyHash is a hash over the stored configuration data of the account.
     * @return calculated policy hash
     */
    String getCalculatedPolicyHash();

    /**
     * The reader sets this from a SHA-1 over the account's keys in its section.
     */
    void setCalculatedPolicyHash(String policyHash);

    /**
     * Type of the account.
     */
    @Override
    EmailType getType();


    String getCertificateSn();

    /**
     * May be null or empty. The reader falls back to device scope when the container value is
     * empty.
     */
    void setCertificateSn(String certificateSn);

    String getCertificateIssuer();

    void setCertificateIssuer(String certificateIssuer);
}
