/*
 * Covers three ways the agent shows messages: a script message box, a listener-bound box from
 * MessageBoxManager, and toasts. Each box test idles the main looper, takes the started intent and
 * builds MessageBoxActivity from it the way the system would. It then clicks a button, waits out a
 * timeout or dismisses by id, and checks what reached the listener or the message center. The
 * toast test reads ShadowToast after idling the looper.
 */
package net.quaritor.mobicontrol.messagebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Toast;

import com.google.common.collect.ImmutableList;
import com.google.inject.Injector;

import net.quaritor.mobicontrol.MobiControlApplication;
import net.quaritor.mobicontrol.dialog.MessageBoxButtons;
import net.quaritor.mobicontrol.dialog.MessageBoxIcon;
import net.quaritor.mobicontrol.dialog.MessageBoxParams;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagecenter.MessageCenterStorage;
import net.quaritor.mobicontrol.modalactivity.MessageBoxActivity;
import net.quaritor.mobicontrol.script.ScriptExecutor;
import net.quaritor.mobicontrol.script.ScriptResult;
import net.quaritor.mobicontrol.script.command.MessageUrgencyType;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.message.DialogResultType;
import net.quaritor.mobicontrol.toast.ToastManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Message boxes, notifications and toasts, from the agent's start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MobiControlApplication.class)
public class MessageBoxJobsTest {
    /**
     * Set per test in start, from the application Robolectric creates for that test.
     */
    private Application app;
    private Injector injector;

    @Before
    public void start() {
        app = RuntimeEnvironment.getApplication();
        injector = ((MobiControlApplication) app).getInjector();
    }

    /** Runs the dialog that the agent asked to start, as the system would. */
    private ActivityController<MessageBoxActivity> startedMessageBox() {
        // Idling first lets a start request posted to the main looper be recorded before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity takes the intent off the shadow's list, so each call matches one
        // started box.
        final Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("no message box started", intent);
        assertEquals(MessageBoxActivity.class.getName(), intent.getComponent().getClassName());
        // setup runs the lifecycle through resume, with the same intent and extras the agent sent.
        return Robolectric.buildActivity(MessageBoxActivity.class, intent).setup();
    }

    @Test
    public void scriptMessageBoxIsShownStoredAndAnswered() {
        final ScriptResult result = injector.getInstance(ScriptExecutor.class)
                .execute("showmessagebox \"Back at five\" NO_TIMER 2 NOTIFY_DEVICE");
        assertEquals(ScriptResult.OK, result);
        // urgent: a notification is up, and the message center keeps the message
        final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        assertEquals("Back at five", injector.getInstance(MessageCenterStorage.class).getAllShowableMessages().get(0).getText());

        final ActivityController<MessageBoxActivity> controller = startedMessageBox();
        final AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Back at five", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the negative button the activity must be finishing, not merely hiding its dialog.
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void answerTimeoutAndDismissalReachTheListener() {
        final MessageBoxManager manager = injector.getInstance(MessageBoxManager.class);
        final List<DialogResultType> results = new CopyOnWriteArrayList<>();
        // The test clicks BUTTON_NEUTRAL on this dialog, so the three-label CUSTOM set must give
        // it a neutral button; the same params serve all three boxes.
        final MessageBoxParams params = new MessageBoxParams("Title", "Pick", 3000, false, null, MessageBoxIcon.QUESTION,
                MessageBoxButtons.CUSTOM, MessageUrgencyType.DEFAULT, ImmutableList.of("Left", "Right", "Other"));

        // Results are appended in call order, so indexes 0, 1 and 2 belong to the first, second
        // and third box.
        manager.notifyMessageWithListener(params, (result, id) -> results.add(result));
        startedMessageBox();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ImmutableList.of(DialogResultType.NEUTRAL_BUTTON_CLICKED), results);

        // the next one is left unanswered until its timeout
        manager.notifyMessageWithListener(params, (result, id) -> results.add(result));
        startedMessageBox();
        // Advancing the main looper's clock by 3 seconds, with the box left open, is what produces
        // the timeout result.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertEquals(DialogResultType.DIALOG_DECISION_TIMED_OUT, results.get(1));

        // a script's dismissal closes the third, and its entry leaves the message center
        final String id = manager.notifyMessageWithListener(params, (result, dialogId) -> results.add(result));
        startedMessageBox();
        manager.dismissJsDialog(id);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DialogResultType.DIALOG_DISMISSED, results.get(2));
        // getItem must return null for the id once the dismissal has removed the entry.
        assertEquals(null, injector.getInstance(MessageCenterStorage.class).getItem(id));
    }

    @Test
    public void toastFromTheBusAndFromTheManager() {
        final ToastManager toasts = injector.getInstance(ToastManager.class);
        // The toast message goes over the bus, and the looper idle below lets it show.
        injector.getInstance(MessageBus.class).sendMessageSilently(toasts.createMessageWithShort("from the bus"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("from the bus", ShadowToast.getTextOfLatestToast());

        toasts.disableToastDisplay();
        toasts.showWithLong("hidden");
        toasts.forceShow("forced");
        shadowOf(Looper.getMainLooper()).idle();
        // The latest toast is the forced one, so the long toast requested while display was
        // disabled never appeared; forceShow also uses the short length.
        assertEquals("forced", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
    }
}
