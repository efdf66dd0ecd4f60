/*
 * Turns remote-control engine callbacks into agent actions. Session start and stop events become
 * silent bus messages, and the engine's message boxes go to MessageBoxManager. Plain and prompt
 * boxes are shown without waiting. askMessageBox shows yes/no buttons and blocks the calling
 * thread until the dialog listener reports an answer.
 */
package net.quaritor.remotecontrol;

import com.google.inject.Inject;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import net.quaritor.mobicontrol.Messages;
import net.quaritor.mobicontrol.dialog.MessageBoxButtons;
import net.quaritor.mobicontrol.dialog.MessageBoxParamsBuilder;
import net.quaritor.mobicontrol.messagebox.MessageBoxManager;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.message.DialogResultType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * What the engine reports about its session: the start and the end go out on the bus (the screen-capture
 * restriction is lifted during a session), its messages are shown to the user.
 */
public class MessageBusRemoteControlEventListener implements RemoteControlEventListener {
    private static final Logger LOGGER = LoggerFactory.getLogger(MessageBusRemoteControlEventListener.class);

    private final MessageBus messageBus;
    private final MessageBoxManager messageBoxManager;

    @Inject
    public MessageBusRemoteControlEventListener(final MessageBus messageBus, final MessageBoxManager messageBoxManager) {
        this.messageBus = messageBus;
        this.messageBoxManager = messageBoxManager;
    }

    @Override
    public void eventUpdate(final int event, final String text) {
        LOGGER.debug("event {}: {}", event, text);
        // Any event other than START or STOPPED is only logged.
        if (event == START) {
            messageBus.sendMessageSilently(Messages.Destinations.RC_SESSION_START);
        } else if (event == STOPPED) {
            messageBus.sendMessageSilently(Messages.Destinations.RC_SESSION_END);
        }
    }

    @Override
    public void showMessageBox(final int iid, final String sTitle, final String sMsg, final int messageType) {
        // Only the title and text reach the message box; iid and messageType are not passed on.
        messageBoxManager.notifyMessage(new MessageBoxParamsBuilder().withTitle(sTitle).withMessage(sMsg).build());
    }

    @Override
    public void promptMessageBox(final int iid, final String sTitle, final String sMsg, final int messageType) {
        // A prompt is shown the same way as a plain message and returns at once.
        showMessageBox(iid, sTitle, sMsg, messageType);
    }

    /**
     * Asks a yes/no question and waits for the answer.
     *
     * @return the id of the dialog's result (0 yes, 1 no, ...)
     */
    @Override
    public int askMessageBox(final int iid, final String sTitle, final String sMsg, final int messageType,
                             final boolean verify) {
        final CountDownLatch answered = new CountDownLatch(1);
        // Starts as RESULT_UNKNOWN, which is what is returned if the wait is interrupted before an
        // answer arrives.
        final AtomicReference<DialogResultType> result = new AtomicReference<>(DialogResultType.RESULT_UNKNOWN);
        messageBoxManager.notifyMessageWithListener(new MessageBoxParamsBuilder().withTitle(sTitle).withMessage(sMsg)
                .withButtons(MessageBoxButtons.YES_NO).build(), (dialogResult, dialogId) -> {
            result.set(dialogResult);
            answered.countDown();
        });
        try {
            // There is no timeout, so the caller blocks until the dialog is answered. This must
            // not run on the thread that delivers the answer, or the latch never opens.
            answered.await();
        } catch (InterruptedException e) {
            // Restores the interrupt flag and falls through to return whatever result is held so
            // far.
            Thread.currentThread().interrupt();
        }
        return result.get().getId();
    }
}
