/*
 * Turns a server error code into local effects. The numeric code is mapped to a ServerCode that
 * carries the message's extra data. That code is written to the event journal, logged, and
 * broadcast on the message bus before any state changes. Codes that ask for a disconnect trigger a
 * silent disconnect. Authentication codes update the stored authentication type, the LDAP fallback
 * flag and the SSO URL. Enrollment outcomes delete the enrollment id and announce the result, and
 * a bad-snapshot code clears the snapshot. The message is sent back as a response when it was a
 * request.
 */
package net.quaritor.comm.handlers;

import com.google.inject.Inject;

import net.quaritor.comm.CommErrorMsg;
import net.quaritor.comm.ServerCode;
import net.quaritor.comm.connectionsettings.ConnectionSettings;
import net.quaritor.mobicontrol.ds.auth.DsAuthenticationStorage;
import net.quaritor.mobicontrol.event.EventJournal;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageData;
import net.quaritor.mobicontrol.service.ServiceCommand;
import net.quaritor.mobicontrol.snapshot.Snapshot;
import net.quaritor.mobicontrol.strings.StringRetriever;
import net.quaritor.mobicontrol.util.StringUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles error messages from the Server.
 */
public class ErrorMessageHandler extends MessageHandlerBase<CommErrorMsg> {
    private static final Logger LOGGER = LoggerFactory.getLogger(ErrorMessageHandler.class);

    private final Snapshot snapshot;
    private final StringRetriever stringRetriever;
    private final EventJournal eventJournal;
    private final ConnectionSettings connectionSettings;
    private final DsAuthenticationStorage dsAuthenticationStorage;

    @Inject
    public ErrorMessageHandler(final Snapshot snapshot,
                               final MessageBus messageBus,
                               final StringRetriever stringRetriever,
                               final EventJournal eventJournal,
                               final ConnectionSettings connectionSettings,
                               final DsAuthenticationStorage dsAuthenticationStorage) {
        super(messageBus);
        this.snapshot = snapshot;
        this.stringRetriever = stringRetriever;
        this.eventJournal = eventJournal;
        this.connectionSettings = connectionSettings;
        this.dsAuthenticationStorage = dsAuthenticationStorage;
    }

    @Override
    public void handle(final CommErrorMsg message) {
        ServerCode serverCode = ServerCode.getErrorFromCode(message.getErrorCode());
        // ServerCode is switched on as an enum constant, so this extra data is stored on the
        // shared constant. getMessage and getExtraData("SSO_URL") below read it back within this
        // call.
        serverCode.setExtraData(message.getExtraData());
        addEventToLogJournal(serverCode);
        logServerResponse(serverCode);
        notifyListenersMessage(serverCode);

        // The disconnect is requested before any of the state changes in the switch below.
        if (serverCode.shouldDisconnect()) {
            messageBus.sendMessageSilently(ServiceCommand.DISCONNECT_SILENT.asMessage());
        }

        switch (serverCode) {
            case SYNC_RESULT_AUTH_SIMPLE_FAIL:
            case SYNC_RESULT_AUTH_SIMPLE_REQUIRED:
                dsAuthenticationStorage.setAuthenticationType(2);
                break;
            case SYNC_RESULT_AUTH_FAIL:
            case SYNC_RESULT_AUTH_REQUIRED:
                dsAuthenticationStorage.setAuthenticationType(0);
                break;
            // Pure SSO turns off the LDAP fallback, sets type 6 and stores the URL taken from the
            // server's extra data.
            case SYNC_RESULT_AUTH_SSO_REQUIRED:
                dsAuthenticationStorage.setHasLdapFallback(false);
                dsAuthenticationStorage.setAuthenticationType(6);
                dsAuthenticationStorage.setSsoUrl(serverCode.getExtraData("SSO_URL"));
                break;
            // SSO-or-LDAP records the fallback and the URL but leaves the stored authentication
            // type as it was.
            case SYNC_RESULT_AUTH_SSO_OR_LDAP_REQUIRED:
                dsAuthenticationStorage.setHasLdapFallback(true);
                dsAuthenticationStorage.setSsoUrl(serverCode.getExtraData("SSO_URL"));
                break;
            // All three enrollment failures share one path: the enrollment id is deleted, then a
            // failure broadcast is sent.
            case SYNC_ENROLLMENT_VERSION_ERROR:
            case SYNC_ENROLLMENT_ID_NOT_FOUND:
            case SYNC_RESULT_ERROR_INVALID_OS_VERSION:
                handleEnrolmentFailedError();
                break;
            case SYNC_ENROLLMENT_METHOD_MISMATCH:
                handleEnrolmentMethodMismatchError();
                break;
            case SYNC_ENROLLMENT_OK:
                handleEnrolmentResponse();
                break;
            case SYNC_RESULT_BAD_SNAPSHOT:
                snapshot.clear(true);
                break;
            default:
                break;
        }
        // The error is answered only when the server sent it as a request.
        if (message.isRequest()) {
            sendResponse(message);
        }
    }

    /**
     * The broadcast carries the code's own data plus its localized text under the key "error", so
     * listeners get both.
     */
    private void notifyListenersMessage(final ServerCode serverCode) {
        MessageData data = new MessageData();
        data.putAll(serverCode.toMessageData());
        data.putString("error", serverCode.getMessage(stringRetriever));
        messageBus.sendMessageSilently(new Message("net.quaritor.mobicontrol.ERROR_MESSAGE_RECEIVED", null, data));
    }

    private void handleEnrolmentResponse() {
        switchFromEnrolmentToNormalMode();
        messageBus.sendMessageSilently("net.quaritor.mobicontrol.COMMMGR_ENROLLMENT_OK");
    }

    private void handleEnrolmentMethodMismatchError() {
        switchFromEnrolmentToNormalMode();
        messageBus.sendMessageSilently("net.quaritor.mobicontrol.comm.COMMMGR_ENROLLMENT_MISMATCHED");
    }

    private void handleEnrolmentFailedError() {
        switchFromEnrolmentToNormalMode();
        messageBus.sendMessageSilently("net.quaritor.mobicontrol.comm.COMMMGR_ENROLLMENT_FAILED");
    }

    /**
     * Leaving enrollment mode here means only deleting the stored enrollment id; both success and
     * failure outcomes go through it.
     */
    private void switchFromEnrolmentToNormalMode() {
        connectionSettings.deleteEnrollmentId();
    }

    /**
     * The two success codes log at debug level; every other code logs at error level, with its
     * meaning and number.
     */
    private static void logServerResponse(final ServerCode serverCode) {
        final String meaning = serverCode.getMeaning();
        final int error = serverCode.getError();
        if (serverCode == ServerCode.SYNC_RESULT_OK || serverCode == ServerCode.SYNC_ENROLLMENT_OK) {
            LOGGER.debug("Server response [{}][{}]", meaning, error);
        } else {
            LOGGER.error("Server response [{}][{}]", meaning, error);
        }
    }

    /**
     * Nothing is journaled when the localized text is empty, and the two success codes are never
     * journaled. The inactive code is logged as an error event; every other code becomes a warning
     * event.
     */
    private void addEventToLogJournal(final ServerCode result) {
        String message = result.getMessage(stringRetriever);
        if (!StringUtils.isEmpty(message)) {
            switch (result) {
                case SYNC_ENROLLMENT_OK:
                case SYNC_RESULT_OK:
                    break;
                case SYNC_RESULT_ERROR_NONACTIVE:
                    eventJournal.errorEvent(message);
                    break;
                default:
                    eventJournal.warningEvent(message);
            }
        }
    }
}
