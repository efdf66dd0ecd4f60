/*
 * Holds one Exchange account's settings as plain fields with getters and setters, next to the id,
 * type and container it inherits. The only logic is in three places. The peak-day parser turns a
 * comma list into a set. The defined checks test the server, domain and user strings.
 * getCredentialsCopy builds a second instance carrying just the identity and login values. No call
 * order is needed: every field starts at the Java default (null, zero, false) except the peak
 * days, which start as an empty set.
 */
package net.quaritor.mobicontrol.email.exchange.configuration;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import net.quaritor.mobicontrol.email.BaseEmailAccount;
import net.quaritor.mobicontrol.util.StringUtils;

/**
 * One Exchange account as the configuration reader fills it in: plain values, no behaviour of its own.
 */
public class DefaultExchangeAccount extends BaseEmailAccount implements ExchangeAccount {
    private String displayName;
    private String emailAddress;
    private String server;
    private String domain;
    private String user;
    private String password;
    private int calendarSyncPeriod;
    private boolean calendarSyncEnabled;
    private boolean htmlEnabled;
    private int emailSyncPeriod;
    /**
     * Starts as the empty set, and parsePeakDays only ever stores a HashSet or the empty set, so
     * getPeakDays never returns null.
     */
    private Set<String> peakDays = Collections.emptySet();
    private int peakStartTime;
    private int peakEndTime;
    private int peakSyncSchedule;
    private int offPeakSyncSchedule;
    private boolean syncInRoaming;
    private boolean simpleSync;
    private int emailSize;
    /**
     * Stored and calculated policy hashes are kept side by side; nothing in this class compares
     * them.
     */
    private String storedPolicyHash;
    private String calculatedPolicyHash;
    private String certificateSn;
    private String certificateIssuer;
    private String senderName;
    private boolean vibrateWhenSilent;
    private boolean vibrateAlways;
    private boolean isDefault;
    private String signature;
    private boolean useSsl;
    private boolean useTls;
    private boolean acceptAllCertificates;
    private String serverPathPrefix;
    private boolean allowForwarding;
    private String protocolVersion;
    private int syncInterval;

    /**
     * The account's identity: id, type, container, domain, user, server, address and password.
     */
    @Override
    public BaseExchangeAccount getCredentialsCopy() {
        // Fields not copied below stay at their defaults in the copy: null strings, zero numbers,
        // false flags and no peak days. So the copy carries no sync, display, certificate or
        // security settings.
        final DefaultExchangeAccount copy = new DefaultExchangeAccount();
        copy.setId(getId());
        copy.setType(getType());
        copy.setContainerId(getContainerId());
        copy.domain = domain;
        copy.user = user;
        copy.server = server;
        copy.emailAddress = emailAddress;
        copy.password = password;
        return copy;
    }

    /**
     * Peak days come as one comma-separated list; an empty one means none.
     */
    @Override
    public void parsePeakDays(final String peakDays) {
        // The string is split on commas with no trimming, and the set drops duplicates and order.
        // "Mon,Tue,Mon" gives {"Mon", "Tue"}, "Mon, Tue" gives "Mon" and " Tue", and a trailing
        // comma in "Mon," adds nothing. Whatever StringUtils.isEmpty reports as empty resets the
        // days to the empty set.
        this.peakDays = StringUtils.isEmpty(peakDays) ? Collections.emptySet() : new HashSet<>(Arrays.asList(peakDays.split(",")));
    }

    /**
     * Returns the stored set itself, not a copy; when no days are set it is the immutable
     * Collections.emptySet, so callers must not add to it.
     */
    @Override public Set<String> getPeakDays() { return peakDays; }
    /**
     * The peak start and end hours are stored exactly as passed, with no range check and no check
     * that start comes before end.
     */
    @Override public void parsePeakStartTime(final int peakHours) { peakStartTime = peakHours; }
    @Override public int getPeakStartTime() { return peakStartTime; }
    @Override public void parsePeakEndTime(final int peakHours) { peakEndTime = peakHours; }
    @Override public int getPeakEndTime() { return peakEndTime; }
    /**
     * These three checks go through StringUtils.isEmpty, so any value it treats as empty counts as
     * not defined.
     */
    @Override public boolean isServerDefined() { return !StringUtils.isEmpty(server); }
    @Override public boolean isDomainDefined() { return !StringUtils.isEmpty(domain); }
    @Override public boolean isUserDefined() { return !StringUtils.isEmpty(user); }

    /**
     * From here on each getter returns its field unchanged and each setter overwrites it, with no
     * validation.
     */
    @Override public String getDisplayName() { return displayName; }
    @Override public void setDisplayName(final String displayName) { this.displayName = displayName; }
    @Override public String getEmailAddress() { return emailAddress; }
    @Override public void setEmailAddress(final String emailAddress) { this.emailAddress = emailAddress; }
    @Override public String getServer() { return server; }
    @Override public void setServer(final String server) { this.server = server; }
    @Override public String getDomain() { return domain; }
    @Override public void setDomain(final String domain) { this.domain = domain; }
    @Override public String getUser() { return user; }
    @Override public void setUser(final String user) { this.user = user; }
    @Override public String getPassword() { return password; }
    @Override public void setPassword(final String password) { this.password = password; }
    @Override public int getCalendarSyncPeriod() { return calendarSyncPeriod; }
    @Override public void setCalendarSyncPeriod(final int calendarSyncPeriod) { this.calendarSyncPeriod = calendarSyncPeriod; }
    @Override public boolean isCalendarSyncEnabled() { return calendarSyncEnabled; }
    @Override public void setCalendarSyncEnabled(final boolean calendarSyncEnabled) { this.calendarSyncEnabled = calendarSyncEnabled; }
    @Override public boolean isHtmlEnabled() { return htmlEnabled; }
    @Override public void setHtmlEnabled(final boolean htmlEnabled) { this.htmlEnabled = htmlEnabled; }
    @Override public int getEmailSyncPeriod() { return emailSyncPeriod; }
    @Override public void setEmailSyncPeriod(final int emailSyncPeriod) { this.emailSyncPeriod = emailSyncPeriod; }
    @Override public int getPeakSyncSchedule() { return peakSyncSchedule; }
    @Override public void setPeakSyncSchedule(final int peakSyncSchedule) { this.peakSyncSchedule = peakSyncSchedule; }
    @Override public int getOffPeakSyncSchedule() { return offPeakSyncSchedule; }
    @Override public void setOffPeakSyncSchedule(final int offPeakSyncSchedule) { this.offPeakSyncSchedule = offPeakSyncSchedule; }
    @Override public boolean isSyncInRoaming() { return syncInRoaming; }
    @Override public void setSyncInRoaming(final boolean syncInRoaming) { this.syncInRoaming = syncInRoaming; }
    @Override public boolean isSimpleSync() { return simpleSync; }
    @Override public void setSimpleSync(final boolean simpleSync) { this.simpleSync = simpleSync; }
    @Override public int getEmailSize() { return emailSize; }
    @Override public void setEmailSize(final int maxEmailSize) { this.emailSize = maxEmailSize; }
    @Override public String getStoredPolicyHash() { return storedPolicyHash; }
    @Override public void setStoredPolicyHash(final String policyHash) { this.storedPolicyHash = policyHash; }
    @Override public String getCalculatedPolicyHash() { return calculatedPolicyHash; }
    @Override public void setCalculatedPolicyHash(final String policyHash) { this.calculatedPolicyHash = policyHash; }
    @Override public String getCertificateSn() { return certificateSn; }
    @Override public void setCertificateSn(final String certificateSn) { this.certificateSn = certificateSn; }
    @Override public String getCertificateIssuer() { return certificateIssuer; }
    @Override public void setCertificateIssuer(final String certificateIssuer) { this.certificateIssuer = certificateIssuer; }
    @Override public String getSenderName() { return senderName; }
    @Override public void setSenderName(final String senderName) { this.senderName = senderName; }
    @Override public boolean isVibrateWhenSilent() { return vibrateWhenSilent; }
    @Override public void setVibrateWhenSilent(final boolean vibrateWhenSilent) { this.vibrateWhenSilent = vibrateWhenSilent; }
    @Override public boolean isVibrateAlways() { return vibrateAlways; }
    @Override public void setVibrateAlways(final boolean vibrateAlways) { this.vibrateAlways = vibrateAlways; }
    @Override public boolean isDefault() { return isDefault; }
    @Override public void setDefault(final boolean isDefault) { this.isDefault = isDefault; }
    @Override public String getSignature() { return signature; }
    @Override public void setSignature(final String signature) { this.signature = signature; }
    @Override public boolean shouldUseSsl() { return useSsl; }
    @Override public void setUseSsl(final boolean useSsl) { this.useSsl = useSsl; }
    @Override public boolean shouldUseTls() { return useTls; }
    @Override public void setUseTls(final boolean useTls) { this.useTls = useTls; }
    @Override public boolean shouldAcceptAllCertificates() { return acceptAllCertificates; }
    @Override public void setAcceptAllCertificates(final boolean acceptAllCertificates) { this.acceptAllCertificates = acceptAllCertificates; }
    @Override public String getServerPathPrefix() { return serverPathPrefix; }
    @Override public void setServerPathPrefix(final String serverPathPrefix) { this.serverPathPrefix = serverPathPrefix; }
    @Override public boolean isAllowForwarding() { return allowForwarding; }
    @Override public void setAllowForwarding(final boolean allowForwarding) { this.allowForwarding = allowForwarding; }
    @Override public String getProtocolVersion() { return protocolVersion; }
    @Override public void setProtocolVersion(final String protocolVersion) { this.protocolVersion = protocolVersion; }
    @Override public int getSyncInterval() { return syncInterval; }
    @Override public void setSyncInterval(final int syncInterval) { this.syncInterval = syncInterval; }
}
