/*
 * Guice module for the message box feature. It binds the interfaces for UI threading, dialogs,
 * lock state, message center storage, notifications, toasts, resource strings, pending actions and
 * shared folders to their implementations. It also adds the showmessagebox command to the script
 * command map. Most bindings are singletons, so every injection point shares, for example, one
 * message center storage and one pending action manager. The others are left unscoped here.
 */
package net.quaritor.mobicontrol.messagebox;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;
import com.google.inject.multibindings.MapBinder;

import net.quaritor.mobicontrol.appcontrol.LockScreen;
import net.quaritor.mobicontrol.dialog.DialogManager;
import net.quaritor.mobicontrol.messagecenter.MessageCenterStorage;
import net.quaritor.mobicontrol.modalactivity.ActivityDialogFactory;
import net.quaritor.mobicontrol.modalactivity.DialogActivityFactory;
import net.quaritor.mobicontrol.module.AfWReady;
import net.quaritor.mobicontrol.module.Id;
import net.quaritor.mobicontrol.notification.AndroidNotificationMessageManager;
import net.quaritor.mobicontrol.notification.NotificationMessageManager;
import net.quaritor.mobicontrol.pendingaction.AndroidPendingActionHandler;
import net.quaritor.mobicontrol.pendingaction.PendingActionHandler;
import net.quaritor.mobicontrol.pendingaction.PendingActionManager;
import net.quaritor.mobicontrol.pendingaction.PendingActionProcessor;
import net.quaritor.mobicontrol.resources.AndroidResourceStringMap;
import net.quaritor.mobicontrol.resources.ResourceStringMap;
import net.quaritor.mobicontrol.script.Commands;
import net.quaritor.mobicontrol.script.ScriptCommand;
import net.quaritor.mobicontrol.script.command.MessageBoxCommand;
import net.quaritor.mobicontrol.toast.AndroidToastService;
import net.quaritor.mobicontrol.toast.ToastService;
import net.quaritor.mobicontrol.util.AndroidSharedFolderMapManager;
import net.quaritor.mobicontrol.util.DefaultAndroidSharedFolderMapManager;
import net.quaritor.mobicontrol.util.UiRunner;

/**
 * What the user sees: message boxes (shown by an activity, kept in the message center), the
 * status-bar notifications and toasts, the pending actions, and the script's showmessagebox command.
 */
@AfWReady
@Id("messagebox")
public class MessageBoxModule extends AbstractModule {

    @Override
    protected void configure() {
        // One runner for the whole app; MainLooperUiRunner holds a single Handler on the main
        // looper.
        bind(UiRunner.class).to(MainLooperUiRunner.class).in(Singleton.class);
        // Binds the concrete class to itself, only to give it singleton scope.
        bind(DialogManager.class).in(Singleton.class);
        // Unscoped: each injection may build a new KeyguardLockScreen, which fetches the keyguard
        // service from the Context.
        bind(LockScreen.class).to(KeyguardLockScreen.class);
        bind(MessageCenterStorage.class).in(Singleton.class);
        bind(DialogActivityFactory.class).to(ActivityDialogFactory.class).in(Singleton.class);
        bind(MessageBoxManager.class).to(GenericMessageBoxManager.class).in(Singleton.class);
        bind(NotificationMessageManager.class).to(AndroidNotificationMessageManager.class).in(Singleton.class);
        bind(ResourceStringMap.class).to(AndroidResourceStringMap.class);
        // ToastService links to AndroidToastService, and the next line scopes that concrete
        // binding. Injection points of either type therefore share one instance.
        bind(ToastService.class).to(AndroidToastService.class);
        bind(AndroidToastService.class).in(Singleton.class);
        bind(PendingActionHandler.class).to(AndroidPendingActionHandler.class);
        // PendingActionManager and PendingActionProcessor each get one instance, while
        // PendingActionHandler above is unscoped.
        bind(PendingActionManager.class).in(Singleton.class);
        bind(PendingActionProcessor.class).in(Singleton.class);
        bind(AndroidSharedFolderMapManager.class).to(DefaultAndroidSharedFolderMapManager.class);

        // Adds to the script command map qualified by Commands, keyed by MessageBoxCommand.NAME.
        // If another module binds the same key, Guice fails when it builds the injector, unless
        // duplicates are permitted.
        MapBinder.newMapBinder(binder(), String.class, ScriptCommand.class, Commands.class)
                .addBinding(MessageBoxCommand.NAME).to(MessageBoxCommand.class);
    }
}
