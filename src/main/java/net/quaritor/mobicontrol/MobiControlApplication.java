/*
 * Sets up process-wide hooks, then gives the injector's lifecycle to an ApplicationStateWrapper
 * that is shared through InjectorUtils. onCreate runs a fixed sequence: the Rx error handler, the
 * main-thread checker, building and publishing the state, state.onCreate, registering the bus
 * receiver, and starting the service. getInjector and onTerminate only delegate to that state.
 */
package net.quaritor.mobicontrol;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.google.inject.Injector;

import net.quaritor.mobicontrol.bootstrap.AndroidApplicationMetaDataReader;
import net.quaritor.mobicontrol.bootstrap.AndroidStrictModeWrapper;
import net.quaritor.mobicontrol.bootstrap.ApplicationStrictMode;
import net.quaritor.mobicontrol.bootstrap.InjectorBootstrapper;
import net.quaritor.mobicontrol.module.AgentInjectorProvider;
import net.quaritor.mobicontrol.receiver.BroadcastToBusReceiver;

/**
 * The agent's Application: builds the injector in the background, drives the lifecycle messages and starts the
 * agent's service.
 */
public class MobiControlApplication extends Application implements InjectionAppWrapper {
    private ApplicationStateWrapper state;

    @Override
    public void onCreate() {
        super.onCreate();
        GlobalRxErrorHandler.initHandler();
        // The checker returns true only when the calling thread is the main looper's thread.
        InjectorUtils.setMainThreadChecker(() -> Looper.getMainLooper().isCurrentThread());
        state = new ApplicationStateWrapper(InjectorBootstrapper.createDefault(), new AgentInjectorProvider(this),
                new ApplicationStrictMode(new AndroidApplicationMetaDataReader(this), new AndroidStrictModeWrapper()));
        // The state is given to InjectorUtils before state.onCreate runs, so InjectorUtils already
        // holds it when the state starts its own setup.
        InjectorUtils.setState(state);
        state.onCreate();
        BroadcastToBusReceiver.registerDynamic(this);
        // The service holds the server connection and runs the service commands.
        startService(new Intent(this, MobiControlService.class));
    }

    @Override
    public void onTerminate() {
        // Android calls onTerminate only in emulated process environments, never on a production
        // device.
        state.onTerminate();
        super.onTerminate();
    }

    @Override
    public Injector getInjector() {
        return state.getInjector();
    }
}
