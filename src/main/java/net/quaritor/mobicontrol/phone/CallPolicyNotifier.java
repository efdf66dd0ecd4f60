/*
 * Reports a blocked call. notify shows a long toast when the policy asks to notify the user, and
 * sends a CommNotifyMsg with the device id and an INCOMING_BLOCKED or OUTGOING_BLOCKED event when
 * it asks to notify the server. It records an info event in the journal on every call. Message
 * texts come from StringRetriever system strings, and a null number is replaced by the fixed
 * unknown/private label before formatting.
 */
package net.quaritor.mobicontrol.phone;

import com.google.inject.Inject;

import net.quaritor.comm.CommMessageSender;
import net.quaritor.comm.CommNotifyMsg;
import net.quaritor.comm.McEvent;
import net.quaritor.mobicontrol.event.EventJournal;
import net.quaritor.mobicontrol.hardware.HardwareInfo;
import net.quaritor.mobicontrol.strings.StringRetriever;
import net.quaritor.mobicontrol.strings.SystemString;
import net.quaritor.mobicontrol.toast.ToastManager;

public class CallPolicyNotifier {

    static final String UNKNOWN = "unknown/private number";

    private final CommMessageSender commMessageSender;
    private final StringRetriever stringRetriever;
    private final HardwareInfo hardwareInfo;
    private final EventJournal eventJournal;
    private final ToastManager toastManager;

    @Inject
    public CallPolicyNotifier(final CommMessageSender commMessageSender, final StringRetriever stringRetriever
            , final HardwareInfo hardwareInfo, final EventJournal eventJournal, final ToastManager toastManager) {
        this.commMessageSender = commMessageSender;
        this.stringRetriever = stringRetriever;
        this.hardwareInfo = hardwareInfo;
        this.eventJournal = eventJournal;
        this.toastManager = toastManager;
    }

    public void notify(final boolean incoming, final String number, final CallPolicy callPolicy) {

        if (callPolicy.isNotifyUser()) {
            notifyUser(incoming, number);
        }
        if (callPolicy.isNotifyServer()) {
            notifyServer(incoming, number);
        }

        // Written whatever the two flags are, using the same text the user toast would show.
        eventJournal.infoEvent(getStringCallBlocked(incoming, number));
    }


    private void notifyUser(final boolean incoming, final String number) {

        final String messageText = getStringCallBlocked(incoming, number);
        toastManager.showWithLong(messageText);
    }

    /**
     * Both lookups receive the same number: for incoming it returns the INCOMING_CALL_BLOCKED
     * text, and otherwise the OUTGOING_CALL_BLOCKED text that was already fetched.
     */
    String getStringCallBlocked(final boolean incoming, String number) {
        if (number == null) {
            number = UNKNOWN;
        }

        final String outgoingString = stringRetriever.getSystemString(SystemString.OUTGOING_CALL_BLOCKED, number);
        if (incoming) {
            return stringRetriever.getSystemString(SystemString.INCOMING_CALL_BLOCKED, number);
        }
        return outgoingString;
    }

    private void notifyServer(final boolean incoming, final String number) {

        // The server text uses the PHONE_NUMBER string with the number, not the blocked-call
        // wording shown to the user; direction travels only in the event.
        final String pushMessageText = getStringServerCallBlocked(number);
        final McEvent outgoingEvent = McEvent.OUTGOING_BLOCKED;
        final McEvent incomingEvent = McEvent.INCOMING_BLOCKED;
        final McEvent event = incoming ? incomingEvent : outgoingEvent;

        final CommNotifyMsg msg = new CommNotifyMsg(pushMessageText, hardwareInfo.getAndroidDeviceId(), event);
        commMessageSender.sendMessage(msg);
    }

    String getStringServerCallBlocked(String number) {
        if (number == null) {
            number = UNKNOWN;
        }

        return stringRetriever.getSystemString(SystemString.PHONE_NUMBER, number);
    }
}
