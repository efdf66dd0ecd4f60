/*
 * Applies Exchange email policy settings to native accounts on the device and removes them on
 * wipe, keeping a stored mapping from each policy account id to a native account id. On apply,
 * doApply checks the server address, then createOrUpdate compares the stored mapping with a device
 * lookup, fills or clears email and user, decides whether the old account must be wiped first, and
 * hands off to doActionsWithReporting to create or update. Each apply or reporting wipe records an
 * UNDEFINED feature report before acting and rewrites it with the final status in a finally block.
 * It then sends the payload installation status and flushes pending reports. Create, update and
 * delete outcomes are also announced on the message bus, and ExchangeManagerException failures are
 * wrapped in FeatureProcessorException tagged "ExchangeEmail".
 */
package net.quaritor.mobicontrol.email.exchange.processor;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.util.Map;

import net.quaritor.comm.McEvent;
import net.quaritor.mobicontrol.ds.message.DsMessageMaker;
import net.quaritor.mobicontrol.ds.message.LogLevel;
import net.quaritor.mobicontrol.email.EmailAccount;
import net.quaritor.mobicontrol.email.common.EmailAccountMapping;
import net.quaritor.mobicontrol.email.common.EmailAccountMappingBuilder;
import net.quaritor.mobicontrol.email.common.EmailAccountMappingStorage;
import net.quaritor.mobicontrol.email.common.EmailConstants;
import net.quaritor.mobicontrol.email.common.EmailType;
import net.quaritor.mobicontrol.email.common.notification.EmailNotifType;
import net.quaritor.mobicontrol.email.common.notification.EmailNotificationManager;
import net.quaritor.mobicontrol.email.exchange.ExchangeActiveSyncManager;
import net.quaritor.mobicontrol.email.exchange.ExchangeManagerException;
import net.quaritor.mobicontrol.email.exchange.configuration.BaseExchangeAccount;
import net.quaritor.mobicontrol.email.exchange.configuration.CompositeNativeEmailAccount;
import net.quaritor.mobicontrol.email.exchange.configuration.ExchangeAccount;
import net.quaritor.mobicontrol.email.exchange.configuration.ExchangeAccountFactory;
import net.quaritor.mobicontrol.email.popimap.EmailAccountAddon;
import net.quaritor.mobicontrol.installconfig.InstallationStatus;
import net.quaritor.mobicontrol.installconfig.InstallationStatusNotifier;
import net.quaritor.mobicontrol.installconfig.InstallationType;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageData;
import net.quaritor.mobicontrol.processor.FeatureProcessorException;
import net.quaritor.mobicontrol.reporting.FeatureConfigurationStatus;
import net.quaritor.mobicontrol.reporting.FeatureReport;
import net.quaritor.mobicontrol.reporting.FeatureReportService;
import net.quaritor.mobicontrol.reporting.PayloadType;
import net.quaritor.mobicontrol.strings.StringRetriever;
import net.quaritor.mobicontrol.strings.SystemString;
import net.quaritor.mobicontrol.util.Assert;
import net.quaritor.mobicontrol.util.KeyValueString;
import net.quaritor.mobicontrol.util.StringUtils;
import net.quaritor.mobicontrol.util.func.collections.Joiner;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The overridden hooks (handleEmptySettings, doApply, doPostApplyCleanup, doWipe, doRollback, the
 * notify methods and getEmailType) plug this class into BaseExchangeProcessorService. The
 * ActiveSync manager and mapping storage are reached only through getters that this class does not
 * declare.
 */
public class ExchangeProcessorService extends BaseExchangeProcessorService {

    private static final Logger LOGGER = LoggerFactory.getLogger(ExchangeProcessorService.class);

    /**
     * Carries the addon create, update and delete messages, the success message after creation,
     * and DS error messages; every send uses sendMessageSilently.
     */
    private final MessageBus messageBus;

    /**
     * The same instance is also passed to the base class, which this class reads back through
     * getNotificationManager in some places.
     */
    private final EmailNotificationManager notificationManager;

    /**
     * Reports are staged with addOrUpdateReport and flushed with sendPendingReports. Only the
     * invalid-server path in doApply uses reportImmediately.
     */
    private final FeatureReportService featureReportService;

    private final StringRetriever stringRetriever;

    private final DsMessageMaker dsMessageMaker;

    private final InstallationStatusNotifier installationStatusNotifier;

    /**
     * @param exchangeActiveSyncManager
     *            exchangeActiveSyncManager
     * @param storage
     *            default email storage
     * @param featureReportService
     *            featureReportService
     */
    @Inject
    public ExchangeProcessorService(ExchangeActiveSyncManager exchangeActiveSyncManager,
                                    EmailAccountMappingStorage storage, EmailNotificationManager notificationManager, MessageBus messageBus,
                                    FeatureReportService featureReportService, StringRetriever stringRetriever, DsMessageMaker dsMessageMaker,
                                    ExchangeAccountFactory exchageAccountFactory, InstallationStatusNotifier installationStatusNotifier) {
        super(exchangeActiveSyncManager, storage, notificationManager, exchageAccountFactory);
        this.messageBus = messageBus;
        this.notificationManager = notificationManager;
        this.featureReportService = featureReportService;
        this.stringRetriever = stringRetriever;
        this.dsMessageMaker = dsMessageMaker;
        this.installationStatusNotifier = installationStatusNotifier;
    }

    /**
     * Reads the stored mapping for the policy id, which may be null, and passes it together with
     * the settings to the ActiveSync manager, which returns the result.
     */
    public Optional<String> getNativeExchangeAccountId(BaseExchangeAccount settings) throws ExchangeManagerException {
        // Prefer id from mapping ..
        EmailAccountMapping accountMapping = getEmailAccountMappingStorage().getAccountMapping(settings.getId());
        return getExchangeActiveSyncManager().findAccountId(settings, accountMapping);
    }

    @Override
    protected void handleEmptySettings() {
        LOGGER.warn("*** No settings available ***");
        // With no settings there are no Exchange accounts to keep, so every EXCHANGE notification
        // is dropped.
        notificationManager.removeAllNotifications(EmailNotifType.EXCHANGE);
    }

    @Override
    protected void doApply(EmailAccount eaccount, KeyValueString xmlNodeProperties) throws FeatureProcessorException {
        try {
            // The cast requires an ExchangeAccount. A ClassCastException is not caught by the
            // handler below.
            ExchangeAccount exchangeAccount = (ExchangeAccount) eaccount;
            // ADDRESS_PATTERN is not declared in this class. A server that fails it is reported as
            // FAILURE at once, because the staged reporting in doActionsWithReporting is never
            // reached on this path.
            if (!isExpressionValid(exchangeAccount.getServer(), ADDRESS_PATTERN)) {
                featureReportService.reportImmediately(FeatureReport.builder(PayloadType.EXCHANGE)
                        .withExtras(xmlNodeProperties)
                        .withPayloadIdSource(exchangeAccount)
                        .withParam(exchangeAccount.getId())
                        .withContainerId(exchangeAccount.getContainer().getId())
                        .withStatus(FeatureConfigurationStatus.FAILURE)
                        .build(), true);
                String message = String.format("Invalid server name address: %s", exchangeAccount.getServer());
                // Thrown inside the try, so the catch below logs it, forwards its message to the
                // DS and wraps it.
                throw new ExchangeManagerException(message);
            }

            createOrUpdate(exchangeAccount, xmlNodeProperties);
        } catch (ExchangeManagerException e) {
            LOGGER.error("EasException", e);
            sendErrorMessageToDs(e.getMessage());
            throw new FeatureProcessorException("ExchangeEmail", e);
        }
    }

    /**
     * @param existingAccounts
     *            - Current active account list
     */
    @Override
    void doPostApplyCleanup(Map<String, EmailAccount> existingAccounts) {
        // Passes the map of accounts still active so the notification manager can match EXCHANGE
        // notifications against it.
        notificationManager.removeOrphanNotifications(EmailNotifType.EXCHANGE, existingAccounts);
    }

    /**
     * The report is set to UNDEFINED first. If no native id is mapped, nothing is deleted and the
     * status stays UNDEFINED, so the finally block rewrites the report and flushes it but sends no
     * payload status.
     */
    private void doWipeWithOptionalReporting(EmailAccount accountProperties, boolean supportReporting) throws FeatureProcessorException {
        ExchangeAccount exchangeAccount = (ExchangeAccount) accountProperties;
        FeatureConfigurationStatus status = FeatureConfigurationStatus.UNDEFINED;

        if(supportReporting) {
            setReportingStatus(exchangeAccount, status, null);
        }

        try {
            String nativeId = findMappedAccountId(exchangeAccount).orNull();
            if (nativeId != null) {
                LOGGER.debug("Deleting Android EAS account {id={}}", nativeId);
                // Deletes on the device before touching local state. If deleteAccount throws, the
                // mapping and notification remain and the finally block reports FAILURE.
                getExchangeActiveSyncManager().deleteAccount(CompositeNativeEmailAccount.create(nativeId, exchangeAccount.getContainer()));
                notifyAccountDeleted(exchangeAccount);
                // Removed only after a successful native delete, so a failed delete leaves the
                // mapping in place for a later wipe to use.
                deleteMapping(exchangeAccount);
                getNotificationManager().removeNotification(exchangeAccount.getId());
                status = FeatureConfigurationStatus.SUCCESS;
            }
        } catch (ExchangeManagerException e) {
            status = FeatureConfigurationStatus.FAILURE;
            throw new FeatureProcessorException("ExchangeEmail", e);
        } finally {
            if(supportReporting) {
                setReportingStatus(exchangeAccount, status, null);
                sendPayloadInstallationStatus(exchangeAccount, status);
                featureReportService.sendPendingReports();
            }
        }
    }

    @Override
    protected void doWipe(EmailAccount accountProperties) throws FeatureProcessorException {
        doWipeWithOptionalReporting(accountProperties, true);
    }

    /**
     * Used by doActionsWithReporting before a re-create, so that the outer report, which carries
     * the XML extras, is not overwritten and no second payload status is sent.
     */
    protected void doWipeWithoutReporting(ExchangeAccount accountProperties) throws FeatureProcessorException {
        doWipeWithOptionalReporting(accountProperties, false);
    }

    protected void createOrUpdate(final ExchangeAccount latestSettings, KeyValueString xmlNodeProperties) throws FeatureProcessorException {
        // The stored mapping is read once here; every later decision in this method compares
        // against this snapshot.
        final Optional<EmailAccountMapping> storedAccountMapping = Optional.fromNullable(getEmailAccountMappingStorage().getAccountMapping(latestSettings.getId()));
        boolean mapFound = storedAccountMapping.isPresent();
        // May query the device, and throws FeatureProcessorException if that lookup fails.
        boolean nativeAccPresent = findNativeAccountId(latestSettings).isPresent();
        Assert.notNull(latestSettings, "latestSettings parameter can't be null.");

        // Mutates latestSettings, so every later check sees the filled or cleared email and user.
        normalizeEmailAndUsername(nativeAccPresent, latestSettings, storedAccountMapping);
        LOGGER.debug("Checking if EAS account {email={}} exists or not on device ..", latestSettings.getEmailAddress());

        // If the account exists on the device with an email address, it supersedes a
        // policyUpdateNeeded call. This prevents delete/create
        if (nativeAccPresent && !StringUtils.isEmpty(latestSettings.getEmailAddress())) {
            // The account already exists, so any pending notification for this policy id is no
            // longer needed.
            getNotificationManager().removeNotification(latestSettings.getId());
            if(!mapFound){
                // Take domain, user, server and email address into the nativeId
                createMapping(Joiner.on("|").join(latestSettings.getDomain(),latestSettings.getUser(),latestSettings.getServer(),latestSettings.getEmailAddress()), latestSettings);
                //if there is no mapping it has to be created, in order to prevent it to go to the delete/create branch. 
                mapFound = true;
                nativeAccPresent = true;
            }
        }

        // Uses the snapshot from before createMapping, so a mapping created just above never
        // causes a wipe. With no stored mapping this is always false.
        boolean reapply = needToWipePreviousAccount(latestSettings, storedAccountMapping);

        LOGGER.debug("Mapping exist: [{}], Native account exist: [{}]", mapFound, nativeAccPresent);

        // A mapping that points to a missing native account, for example one removed by the user,
        // is dropped so the create path runs instead of an update.
        if (!reapply && !nativeAccPresent && mapFound) {
            removeInvalidMapping(latestSettings);
            mapFound = false;
        }

        doActionsWithReporting(latestSettings, mapFound, reapply, xmlNodeProperties);
    }

    /**
     * Deleting mapping which reference not existing email settings, it can happen if user perform
     * email account removal manually through UI
     */
    void removeInvalidMapping(ExchangeAccount exchangeAccount) {
        LOGGER.debug("Removing invalid mapping");
        deleteMapping(exchangeAccount);
    }

    /**
     * Email and user are copied from the mapping only when both the mapping and the native account
     * exist and at least one of the two is empty. Each one is filled only if it is empty.
     */
    private static void normalizeEmailAndUsername(boolean nativeFound, ExchangeAccount latestSettings,
            Optional<EmailAccountMapping> optionalAccountMapping) {
        // If there is no email address or user name in existing policy and a mapping exists, take them from the mapping
        if (optionalAccountMapping.isPresent() && nativeFound
         	&& (StringUtils.isEmpty(latestSettings.getEmailAddress()) || StringUtils
         		.isEmpty(latestSettings.getUser()))) {
         	LOGGER.debug("No email address or user name in existing policy, trying to retrieve from existing account");

         	if (StringUtils.isEmpty(latestSettings.getEmailAddress())) {
         		latestSettings.setEmailAddress(optionalAccountMapping.get().getEmailAddress());
         	}

         	if (StringUtils.isEmpty(latestSettings.getUser())) {
         		latestSettings.setUser(optionalAccountMapping.get().getUserName());
         	}
        }

        // set email address and user name as empty ones if they are filled with "Unknown"
        if("Unknown".equals(latestSettings.getEmailAddress()) || "Unknown".equals(latestSettings.getUser())) {
         	latestSettings.setEmailAddress("");
         	latestSettings.setUser("");
        }
    }

    /**
     * Consider the following scenario: A native account X exists on device. Policy 1 was pushed
     * which created account X. Policy 2 is scheduled with one or more of the values changed.
     *
     * @param latestSettings   latest account settings
     * @param existingMapping existing mapping
     * @return true if need to re create account
     */
    private static boolean needToWipePreviousAccount(ExchangeAccount latestSettings, Optional<EmailAccountMapping> existingMapping) {
        // After normalization, an "Unknown" user has become "", which is not null, so it is
        // compared. Against a mapping user of "u1" it mismatches and forces a wipe and re-create.
        if (existingMapping.isPresent()) {
            // Both values are compared without regard to case. A null email address or user in
            // latestSettings means the policy omitted it, and it counts as a match.
            boolean emailMatches = latestSettings.getEmailAddress() == null
                    || latestSettings.getEmailAddress().equalsIgnoreCase(existingMapping.get().getEmailAddress());
            boolean usernameMatches = latestSettings.getUser() == null
                    || latestSettings.getUser().equalsIgnoreCase(existingMapping.get().getUserName());
            LOGGER.debug("email address matches previous: {}; username matches previous: {}", emailMatches, usernameMatches);
            // Example: policy email "A@X" and mapping email "a@x" match, but policy user "u2"
            // against mapping user "u1" does not, so this returns true.
            return !emailMatches || !usernameMatches;
        }

        return false;
    }

    /**
     * When doClean is set, the old account is wiped without its own reporting, and mapFound is
     * forced to false so the account is created again rather than updated.
     */
    private void doActionsWithReporting(ExchangeAccount exchangeAccount, boolean mapFound, boolean doClean, KeyValueString xmlNodeProperties) throws FeatureProcessorException {
        FeatureConfigurationStatus status = FeatureConfigurationStatus.UNDEFINED;
        setReportingStatus(exchangeAccount, status, xmlNodeProperties);
        try {
            if (doClean) {
                LOGGER.debug("One or more changed properties do not allow for a simple account update." +
                                " Remove the existing account first and create a new one."
                );
                doWipeWithoutReporting(exchangeAccount);
                mapFound = false;
            }
            status = createOrUpdateWithSuccessReporting(exchangeAccount, mapFound);
        } catch (FeatureProcessorException e) {
            status = FeatureConfigurationStatus.FAILURE;
            throw e;
        } catch (ExchangeManagerException e) {
            status = FeatureConfigurationStatus.FAILURE;
            throw new FeatureProcessorException("ExchangeEmail", e);
        } finally {
            // Runs on success and failure alike, so the report always ends with the last status
            // that was assigned.
            setReportingStatus(exchangeAccount, status, xmlNodeProperties);
            sendPayloadInstallationStatus(exchangeAccount, status);
            featureReportService.sendPendingReports();
        }
    }

    /**
     * xmlNodeProperties is null on the wipe path and carries the policy node's extras on the apply
     * path.
     */
    private void setReportingStatus(ExchangeAccount exchangeAccount, FeatureConfigurationStatus status, KeyValueString xmlNodeProperties) {
        featureReportService.addOrUpdateReport(FeatureReport.builder(PayloadType.EXCHANGE)
                .withExtras(xmlNodeProperties)
                .withPayloadIdSource(exchangeAccount)
                .withParam(exchangeAccount.getId())
                .withContainerId(exchangeAccount.getContainer().getId())
                .withStatus(status)
                .build());
    }

    private void sendPayloadInstallationStatus(ExchangeAccount exchangeAccount, FeatureConfigurationStatus status) {
        // UNDEFINED means no outcome, as with deferred creation or a wipe that found nothing, so
        // no payload status is sent. Any other status is sent as a boolean where only SUCCESS
        // counts as installed.
        if (status != FeatureConfigurationStatus.UNDEFINED) {
            installationStatusNotifier.send(InstallationType.PAYLOAD, exchangeAccount.getPayloadId(), status == FeatureConfigurationStatus.SUCCESS);
        }
    }

    /**
     * Every exception, including runtime ones and ExchangeManagerException itself, is wrapped in a
     * new ExchangeManagerException, so the caller marks the status FAILURE.
     */
    protected FeatureConfigurationStatus createOrUpdateWithSuccessReporting(final ExchangeAccount exchangeAccount, final boolean mapFound) throws ExchangeManagerException {
        try {
            if (mapFound) {
                // Uses the stored native id only, without a device lookup.
                return updateAccountWithSuccessReporting(exchangeAccount, findMappedAccountId(exchangeAccount));
            } else {
                return createNewAccountWithSuccessReporting(exchangeAccount);
            }
        } catch (Exception e) {
            throw new ExchangeManagerException(e);
        }
    }

    protected FeatureConfigurationStatus updateAccountWithSuccessReporting(final ExchangeAccount exchangeAccount, Optional<String> nativeId) throws ExchangeManagerException {
        FeatureConfigurationStatus status;
        LOGGER.debug("Updating Android EAS account");

        // Absent when there is no mapping or the mapping holds no native id.
        if (!nativeId.isPresent()) {
            throw new ExchangeManagerException("Unable to update EAS. Unable to check whether the account exists on this device since the native account id is null.");
        }

        // The update may return a different native id, and that id replaces the old one in the
        // mapping.
        String newNativeId = getExchangeActiveSyncManager().updateAccount(nativeId.get(), exchangeAccount);
        if (newNativeId == null) {
            throw new ExchangeManagerException(stringRetriever.getSystemString(SystemString.ERROR_UPDATING_ACCOUNT));
        }

        updateMapping(newNativeId, exchangeAccount);

        status = FeatureConfigurationStatus.SUCCESS;

        notifyAccountUpdated(exchangeAccount);

        LOGGER.debug("Updated Android EAS account, new id = {}", newNativeId);

        return status;
    }

    /**
     * The last applied mapping may be null and is passed through to the manager. The returned
     * string selects one of four outcomes.
     */
    protected FeatureConfigurationStatus createNewAccountWithSuccessReporting(final ExchangeAccount exchangeAccount) throws ExchangeManagerException {
        String newNativeId;
        EmailAccountMapping lastAppliedAccount = getEmailAccountMappingStorage().getAccountMapping(exchangeAccount.getId());
        newNativeId = getExchangeActiveSyncManager().createNewAccount(exchangeAccount, lastAppliedAccount);
        FeatureConfigurationStatus status = FeatureConfigurationStatus.UNDEFINED;

        // Creation waits on user input. A notification is posted and PENDING_USER_ACTION is sent
        // here directly; the status stays UNDEFINED so doActionsWithReporting does not send a
        // second payload status.
        if ("DEFERRED_CREATION".equals(newNativeId)) {
            LOGGER.info("Started listening for messages for account {id={}}", exchangeAccount.getId());
            LOGGER.debug("Account settings {id={}} miss important part, account creation is deferred", exchangeAccount.getId());
            notificationManager.addNotification(EmailNotifType.EXCHANGE, exchangeAccount);
            installationStatusNotifier.send(InstallationType.PAYLOAD, exchangeAccount.getPayloadId(), InstallationStatus.PENDING_USER_ACTION);
        } else if ("BUSY_CREATION".equals(newNativeId)) {
            LOGGER.debug("Creating Android EAS account {nativeId={}} in progress ..", newNativeId);
            status = FeatureConfigurationStatus.SUCCESS;
        } else if (newNativeId == null) {
            throw new ExchangeManagerException(stringRetriever.getSystemString(SystemString.ERROR_CREATING_ACCOUNT));
        } else {
            // Only a real native id gets a mapping, a create message and removal of the pending
            // notification.
            LOGGER.debug("Created Android EAS account {nativeId={}}", newNativeId);
            status = FeatureConfigurationStatus.SUCCESS;
            createMapping(newNativeId, exchangeAccount);
            notifyAccountCreated(exchangeAccount);
            notificationManager.removeNotification(exchangeAccount.getId());
        }

        return status;
    }

    @Override
    protected void doRollback(EmailAccount accountProperties) throws FeatureProcessorException {
    }

    @Override
    protected void notifyAccountCreated(ExchangeAccount exchageAccount) {
        // Announces the new account with action "create" and type "XEAS", keyed by email address
        // and container id.
        messageBus.sendMessageSilently(EmailAccountAddon.addonMessage("create", "XEAS", exchageAccount.getEmailAddress(),
                exchageAccount.getContainer().getId()));
        // Also send the success message that a new account is created.
        MessageData msg = new MessageData();
        // A second message, addressed to the popimap Processor with action "success", carries only
        // the email address.
        msg.putString("email", exchageAccount.getEmailAddress());
        Message powerUp = Message.forDestinationAndAction("net.quaritor.mobicontrol.email.popimap.Processor", "success", msg);
        messageBus.sendMessageSilently(powerUp);
    }

    @Override
    protected void notifyAccountUpdated(ExchangeAccount exchageAccount) {
        messageBus.sendMessageSilently(EmailAccountAddon.addonMessage("update", "XEAS", exchageAccount.getEmailAddress(),
                exchageAccount.getContainer().getId()));
    }

    @Override
    protected void notifyAccountDeleted(ExchangeAccount exchageAccount) {
        messageBus.sendMessageSilently(EmailAccountAddon.addonMessage("delete", "XEAS", exchageAccount.getEmailAddress(),
                exchageAccount.getContainer().getId()));
    }

    /**
     * Copies the last applied mapping, swaps in the native id returned by the update and records
     * the user name that was used.
     */
    protected void updateMapping(String accountId, ExchangeAccount exchageAccount) {
        EmailAccountMapping lastAppliedAccount = getEmailAccountMappingStorage().getAccountMapping(exchageAccount.getId());
        EmailAccountMapping newMapping = new EmailAccountMappingBuilder()
                .from(lastAppliedAccount)
                .withNativeId(accountId)
                .withUserName(exchageAccount.getUser()).build(); // Save login name has been used
        getEmailAccountMappingStorage().storeOrUpdate(newMapping);
    }

    /**
     * Looks the mapping up by policy id and deletes whatever the storage returns.
     */
    protected void deleteMapping(ExchangeAccount exchageAccount) {
        EmailAccountMapping lastAppliedAccount = getEmailAccountMappingStorage().getAccountMapping(exchageAccount.getId());
        getEmailAccountMappingStorage().delete(lastAppliedAccount);
    }

    @Override
    protected EmailType getEmailType() {
        return EmailType.EXCHANGE;
    }

    /**
     * Records policy id, native id, user, account type, email and container, which are the fields
     * that later comparisons and lookups read back.
     */
    private void createMapping(String accountId, ExchangeAccount accountProperties) {
        EmailAccountMapping newMapping = new EmailAccountMappingBuilder()
                .withMobiControlId(accountProperties.getId())
                .withNativeId(accountId).withUserName(accountProperties.getUser())
                .withAccountType(accountProperties.getType())
                .withEmailAddress(accountProperties.getEmailAddress())
                .withContainer(accountProperties.getContainer())
                .build();
        getEmailAccountMappingStorage().storeOrUpdate(newMapping);
    }

    /**
     * Reads local storage only. Absent means either no mapping or a mapping with a null native id.
     */
    protected Optional<String> findMappedAccountId(ExchangeAccount settings) {
        Optional<EmailAccountMapping> optionalMapping = Optional.fromNullable(getEmailAccountMappingStorage().getAccountMapping(settings.getId()));
        if(optionalMapping.isPresent()) {
            return Optional.fromNullable(optionalMapping.get().getNativeId());
        }
        return Optional.absent();
    }

    /**
     * Without a mapping, the device is queried by the settings alone. With a mapping, the stored
     * native id is split by EmailConstants.SEPARATOR_PATTERN.
     */
    private Optional<String> findNativeAccountId(final ExchangeAccount exchangeAccount) throws FeatureProcessorException {
        try {
            Optional<EmailAccountMapping> accountMapping = Optional.fromNullable(getEmailAccountMappingStorage().getAccountMapping(exchangeAccount.getId()));

            // We query from ActiveSync provider if the account mapping record doesn't exist
            if(!accountMapping.isPresent()) {
                return getExchangeActiveSyncManager().findAccountId(exchangeAccount, null);
            }

            // More than three parts marks a composite id built from domain, user, server and
            // email, like the one createOrUpdate stores. Parts past index 3 are ignored.
            final String[] parts = EmailConstants.SEPARATOR_PATTERN.split(accountMapping.get().getNativeId());
            if (parts.length > 3) {
                // The lookup runs on a copy, so the rewritten domain, user and server never leak
                // into the policy settings.
                BaseExchangeAccount exchangeAccountWithNewSettings = exchangeAccount.getCredentialsCopy();

                if(parts[0].equals("\\NULL\\")) {
                    // The stored text "\\NULL\\" in the domain slot means the domain was null.
                    parts[0] = null; // marker for a null domain
                }
                exchangeAccountWithNewSettings.setDomain(parts[0]);
                exchangeAccountWithNewSettings.setUser(parts[1]);
                exchangeAccountWithNewSettings.setServer(parts[2]);

                // The stored email is used only when the copy has none or has "Unknown".
                if(StringUtils.isEmpty(exchangeAccountWithNewSettings.getEmailAddress())
                        || "Unknown".equals(exchangeAccountWithNewSettings.getEmailAddress())) {
                    exchangeAccountWithNewSettings.setEmailAddress(parts[3]);
                }

                return getExchangeActiveSyncManager().findAccountId(exchangeAccountWithNewSettings, accountMapping.get());
            }
            // Three parts or fewer means the stored value is already a native id, so it is
            // returned without querying the device.
            return Optional.of(accountMapping.get().getNativeId());
        } catch (ExchangeManagerException e) {
            throw new FeatureProcessorException("ExchangeEmail", e);
        }
    }

    private void sendErrorMessageToDs(final String description) {
        // Sent as a DEVICE_ERROR event at WARN level, with the exception message as its
        // description.
        Message errorDsMessage = dsMessageMaker.make(description, McEvent.DEVICE_ERROR, LogLevel.WARN);
        messageBus.sendMessageSilently(errorDsMessage);
    }
}
