/*
 * Exercises pending actions in the started application. A folder-access request sent through the
 * script executor is expected to add one data-folder-permission action, post one notification and
 * start the pending-action screen, whose list shows the action's title. Deleting that action by id
 * through the script clears the manager, removes the notification and finishes the screen. A
 * second test sends a device-ready message over the bus twice, expecting a device-admin action
 * only when the StartWithInstaller setting is true.
 */
package net.quaritor.mobicontrol.pendingaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import com.google.inject.Injector;

import net.quaritor.mobicontrol.MobiControlApplication;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageData;
import net.quaritor.mobicontrol.script.ScriptExecutor;
import net.quaritor.mobicontrol.script.ScriptResult;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;

/**
 * A folder-access request becomes a pending action that the user sees (notification and pending-action screen);
 * the script's __pendingaction deletes it again. An installer's start without device admin asks for it on device ready.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MobiControlApplication.class)
public class PendingActionJobsTest {
    @Test
    public void folderAccessRequestIsShownAndDeletedByScript() {
        final Application app = RuntimeEnvironment.getApplication();
        final Injector injector = ((MobiControlApplication) app).getInjector();
        final File data = new File(Environment.getExternalStorageDirectory(), "Android/data");
        // mkdirs returns false when the folder already exists, so either outcome is accepted as
        // long as the folder is there.
        assertTrue(data.mkdirs() || data.isDirectory());
        final ScriptExecutor executor = injector.getInstance(ScriptExecutor.class);
        final PendingActionManager manager = injector.getInstance(PendingActionManager.class);

        // The path is quoted so that it reaches the command as one script argument.
        assertEquals(ScriptResult.OK, executor.execute("request_folder_access \"" + data.getAbsolutePath() + "\""));
        final List<PendingAction> actions = manager.getPendingActionsByType(PendingActionType.ANDROID_DATA_FOLDER_PERMISSION_GRANT);
        assertEquals(1, actions.size());
        final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).size());

        // Runs the work queued on the main looper, where the start of the pending-action screen is
        // expected.
        shadowOf(Looper.getMainLooper()).idle();
        final Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("no pending-action screen started", intent);
        assertEquals(PendingActionActivity.class.getName(), intent.getComponent().getClassName());
        // setup drives the activity through its lifecycle, so its list is filled before it is
        // read.
        final ActivityController<PendingActionActivity> screen = Robolectric.buildActivity(PendingActionActivity.class, intent).setup();
        final ListView list = (ListView) shadowOf(screen.get()).getContentView();
        assertEquals(1, list.getAdapter().getCount());
        // The item text is expected to begin with the action's title and may carry more after it.
        assertTrue(((String) list.getAdapter().getItem(0)).startsWith(actions.get(0).getTitle()));

        // The id taken from the manager is what the delete subcommand needs.
        assertEquals(ScriptResult.OK, executor.execute("__pendingaction delete " + actions.get(0).getId()));
        assertTrue(manager.getPendingActions().isEmpty());
        assertEquals(0, shadowOf(notifications).size());
        // The screen is expected to finish only after the queued main-looper work runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void installerStartWithoutDeviceAdminAddsItsActionOnDeviceReady() {
        final Injector injector = ((MobiControlApplication) RuntimeEnvironment.getApplication()).getInjector();
        final SettingsStorage settings = injector.getInstance(SettingsStorage.class);
        final MessageBus bus = injector.getInstance(MessageBus.class);
        final PendingActionManager manager = injector.getInstance(PendingActionManager.class);
        final StorageKey startWithInstaller = StorageKey.forSectionAndKey("Info", "StartWithInstaller");
        final MessageData data = new MessageData();
        // The device-ready message carries a "settings" entry, here an empty one.
        data.putString("settings", "");
        final Message deviceReady = Message.forDestinationAndData("net.quaritor.mobicontrol.comm.MCCommMgr.COMMMGR_CONFIG_DEVICE_READY", data);

        settings.setValue(startWithInstaller, StorageValue.fromBoolean(false));
        bus.sendMessageSilently(deviceReady);
        // With the setting false, device ready adds no device-admin action.
        assertTrue(manager.getPendingActionsByType(PendingActionType.DEVICE_ADMIN).isEmpty());

        settings.setValue(startWithInstaller, StorageValue.fromBoolean(true));
        bus.sendMessageSilently(deviceReady);
        // With the setting true, the same message adds exactly one.
        assertEquals(1, manager.getPendingActionsByType(PendingActionType.DEVICE_ADMIN).size());
    }
}
