/*
 * Connects application lifecycle callbacks to an injector that is built asynchronously. onCreate
 * configures strict mode, then starts building the injector. When the injector is ready, its
 * callback takes the MessageBus and announces startup through four lifecycle messages. The later
 * callbacks reuse that MessageBus: onTerminate and onRollback first block until the injector
 * exists, while onOrientationChanged just skips sending if it does not exist yet. As a result,
 * onCreate must run before any of the other lifecycle methods.
 */
package net.quaritor.mobicontrol;

import com.google.inject.Injector;
import com.google.inject.Provider;

import net.quaritor.mobicontrol.bootstrap.ApplicationStrictMode;
import net.quaritor.mobicontrol.bootstrap.InjectorBootstrapper;
import net.quaritor.mobicontrol.bootstrap.InjectorCallback;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.Senders;
import net.quaritor.mobicontrol.orientation.OrientationMessage;
import net.quaritor.mobicontrol.util.Assert;

/**
 * The async behaviour for application onCreate, onTerminate and application level callbacks.
 */
public class ApplicationStateWrapper {
    /**
     * Null until the injector callback in onCreate assigns it. It is the only field that is not
     * final because it is set after construction.
     */
    private MessageBus messageBus;
    private final InjectorBootstrapper injectorBootstrapper;
    private final Provider<Injector> injectorProvider;
    private final ApplicationStrictMode applicationStrictMode;

    public ApplicationStateWrapper(final InjectorBootstrapper injectorBootstrapper,
                            final Provider<Injector> injectorProvider, final ApplicationStrictMode applicationStrictMode) {
        this.injectorBootstrapper = injectorBootstrapper;
        this.injectorProvider = injectorProvider;

        this.applicationStrictMode = applicationStrictMode;
    }

    /**
     * Blocks the calling thread until injector is initialized.
     *
     * @return Guice injector
     */
    public Injector getInjector() {
        return injectorBootstrapper.getInjectorSync();
    }

    /**
     * Tells if injector is created and ready.
     *
     * @return true if injector is ready
     */
    public boolean hasInjector() {
        return injectorBootstrapper.isDone();
    }

    /**
     * Tells if injector initialised and ready for the UI.
     */
    public boolean isInjectorReady() {
        return injectorBootstrapper.isInjectorInitialized();
    }

    /**
     * Hands the injector to the callback once it is available.
     */
    public void getInjectorAsync(final InjectorCallback injectorCallback) {
        Assert.notNull(injectorCallback, "injectorCallback parameter can't be null.");

        injectorBootstrapper.getInjectorAsync(injectorCallback);
    }

    public void onCreate() {
        // Strict mode is configured before injector construction begins, so it also covers the
        // work done during bootstrapping.
        applicationStrictMode.configure();

        injectorBootstrapper.initializeInjectorAsync(injectorProvider, new InjectorCallback() {
            @Override
            public void onInjector(final Injector injector) {
                // The bus is taken from the new injector, so it exists only after initialisation
                // has finished.
                messageBus = injector.getInstance(MessageBus.class);
                // Relocation message
                messageBus.sendMessageSilently(Message.forDestination("net.quaritor.mobicontrol.lifecycle.pre_relocation"), Senders.continueOnFailure());
                // Startup message
                messageBus.sendMessageSilently(Message.forDestination("net.quaritor.mobicontrol.lifecycle.pre_startup"), Senders.continueOnFailure());
                // The startup messages are sent one after another in a fixed order:
                // pre_relocation, pre_startup, startup and post_startup.
                messageBus.sendMessageSilently(Message.forDestination("net.quaritor.mobicontrol.lifecycle.startup"), Senders.continueOnFailure());
                messageBus.sendMessageSilently(Message.forDestination("net.quaritor.mobicontrol.lifecycle.post_startup"), Senders.continueOnFailure());
            }
        });
    }

    public void onTerminate() {
        // Blocks until the injector exists so that the shutdown messages are not sent before the
        // bus has been obtained.
        injectorBootstrapper.waitForInjector();
        messageBus.sendMessageSilently("net.quaritor.mobicontrol.lifecycle.pre_shutdown");
        messageBus.sendMessageSilently("net.quaritor.mobicontrol.lifecycle.shutdown");
        messageBus.sendMessageSilently("net.quaritor.mobicontrol.lifecycle.post_shutdown");
    }

    public void onOrientationChanged(final int newOrientation) {
        // This is a non-blocking check. Orientation changes that arrive before the injector is
        // done are dropped, not queued.
        if (injectorBootstrapper.isDone()) {
            messageBus.sendMessageSilently(OrientationMessage.fromOrientation(newOrientation));
        }
    }

    public void onRollback() {
        // Rollback waits for the injector the same way onTerminate does, then sends the "rollback"
        // action to the feature destination.
        injectorBootstrapper.waitForInjector();
        messageBus.sendMessageSilently(Message.forDestinationAndAction("net.quaritor.mobicontrol.feature", "rollback"), Senders.continueOnFailure());
    }
}
