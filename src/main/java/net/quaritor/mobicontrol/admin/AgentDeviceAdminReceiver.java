/*
 * Forwards device administrator callbacks to the shared AdminContext. getInjectorAsync defers the
 * work until the injector is ready, so the callbacks do not block on the injector being built.
 */
package net.quaritor.mobicontrol.admin;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

import net.quaritor.mobicontrol.InjectorUtils;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;

/**
 * The agent's device administrator component: tells the bus when the user enables device administration.
 */
public class AgentDeviceAdminReceiver extends DeviceAdminReceiver {
    /**
     * This is the bus destination for the enable notice. It is package-private, so code in this
     * package can listen for it by the same name.
     */
    static final String ADMIN_ENABLED = "net.quaritor.mobicontrol.admin.onEnabled";

    @Override
    public void onEnabled(final Context context, final Intent intent) {
        InjectorUtils.getInjectorAsync(injector -> {
            // AdminContext is marked active before the bus message is sent.
            injector.getInstance(AdminContext.class).activateAdmin();
            injector.getInstance(MessageBus.class).sendMessageSilently(Message.forDestination(ADMIN_ENABLED));
        });
    }

    @Override
    public void onDisabled(final Context context, final Intent intent) {
        // Disabling only deactivates AdminContext; no bus message goes out.
        InjectorUtils.getInjectorAsync(injector -> injector.getInstance(AdminContext.class).deactivateAdmin());
    }
}
