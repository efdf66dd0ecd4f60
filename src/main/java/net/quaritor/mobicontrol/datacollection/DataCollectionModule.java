/*
 * Assembles data collection for Guice. It binds a single engine, a script command for scheduling,
 * two dedicated executors, the location provider, the network traffic helpers, and a map from each
 * collector's numeric id to its implementation. Anything that injects the collector map finds
 * collectors by numeric id, so an id with no binding here has no collector. Both executors are
 * created eagerly when the module is configured, and each runs its work on one named thread.
 */
package net.quaritor.mobicontrol.datacollection;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;
import com.google.inject.multibindings.MapBinder;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import net.quaritor.comm.executor.DataCollectionExecutor;
import net.quaritor.mobicontrol.datacollection.item.AvailableExternalStorageCollector;
import net.quaritor.mobicontrol.datacollection.item.AvailableInternalStorageCollector;
import net.quaritor.mobicontrol.datacollection.item.AvailableMemoryCollector;
import net.quaritor.mobicontrol.datacollection.item.AvailableSdCardStorageCollector;
import net.quaritor.mobicontrol.datacollection.item.BatteryCollector;
import net.quaritor.mobicontrol.datacollection.item.BssidCollector;
import net.quaritor.mobicontrol.datacollection.item.CellularCarrierCollector;
import net.quaritor.mobicontrol.datacollection.item.CellularSignalCollector;
import net.quaritor.mobicontrol.datacollection.item.FailedPasswordAttemptsCollector;
import net.quaritor.mobicontrol.datacollection.item.IpAddressCollector;
import net.quaritor.mobicontrol.datacollection.item.LocationCollector;
import net.quaritor.mobicontrol.datacollection.item.NetworkConnectionTypeCollector;
import net.quaritor.mobicontrol.datacollection.item.RssiCollector;
import net.quaritor.mobicontrol.datacollection.item.SSIDCollector;
import net.quaritor.mobicontrol.datacollection.item.NetTrafficCellularCollector;
import net.quaritor.mobicontrol.datacollection.item.NetworkTrafficWifiDataCollector;
import net.quaritor.mobicontrol.datacollection.item.traffic.AndroidTemNetworkInfo;
import net.quaritor.mobicontrol.datacollection.item.traffic.GenericNetworkTrafficProcessMonitor;
import net.quaritor.mobicontrol.datacollection.item.traffic.NetworkTrafficProcessMonitor;
import net.quaritor.mobicontrol.datacollection.item.traffic.TemNetworkInfo;
import net.quaritor.mobicontrol.datacollection.item.traffic.factory.GenericTrafficSnapshotFactory;
import net.quaritor.mobicontrol.datacollection.item.traffic.factory.TrafficSnapshotFactory;
import net.quaritor.mobicontrol.datacollection.item.traffic.helpers.AndroidNetworkChangeBroadcastReceiverRegistrar;
import net.quaritor.mobicontrol.datacollection.item.traffic.helpers.GenericNetworkTrafficWrapper;
import net.quaritor.mobicontrol.datacollection.item.traffic.helpers.GenericTemCalculateDiffStrategy;
import net.quaritor.mobicontrol.datacollection.item.traffic.helpers.GenericTemDataOperationsWrapper;
import net.quaritor.mobicontrol.datacollection.item.traffic.helpers.GenericTrafficSnapshotCollector;
import net.quaritor.mobicontrol.datacollection.item.traffic.helpers.NetworkChangeBroadcastReceiverRegistrar;
import net.quaritor.mobicontrol.datacollection.item.traffic.helpers.NetworkTrafficWrapper;
import net.quaritor.mobicontrol.datacollection.item.traffic.helpers.TemCalculateDiffStrategy;
import net.quaritor.mobicontrol.datacollection.item.traffic.helpers.TemDataOperationsWrapper;
import net.quaritor.mobicontrol.datacollection.item.traffic.helpers.TrafficSnapshotCollector;
import net.quaritor.mobicontrol.location.AndroidLbsProvider;
import net.quaritor.mobicontrol.location.LbsProvider;
import net.quaritor.mobicontrol.module.AfWReady;
import net.quaritor.mobicontrol.module.Id;
import net.quaritor.mobicontrol.script.Commands;
import net.quaritor.mobicontrol.script.ScriptCommand;

/**
 * Binds the data collection engine and its reload command, the collectors by their system ids and what they run on,
 * and the traffic monitor of the traffic collectors (-15, -16) on the device's network broadcasts.
 */
@AfWReady
@Id("datacollection")
public class DataCollectionModule extends AbstractModule {
    @Override
    protected void configure() {
        // Singleton, so every injection point shares the same engine instance.
        bind(DataCollectionEngine.class).to(DefaultDataCollectionEngine.class).in(Singleton.class);
        // Registers the command in the Commands-annotated map, keyed by its NAME string.
        MapBinder.newMapBinder(binder(), String.class, ScriptCommand.class, Commands.class)
                .addBinding(DataCollectionSchedulerCommand.NAME).to(DataCollectionSchedulerCommand.class);
        bind(CollectionScheduleListenerFactory.class).to(DefaultCollectionScheduleListenerFactory.class);
        // One thread named "datacollection" runs tasks one at a time, in the order they are
        // submitted. The executor is built when the module is configured, and its thread starts
        // with the first task.
        bind(Executor.class).annotatedWith(DataCollectionExecutor.class)
                .toInstance(Executors.newSingleThreadExecutor(runnable -> new Thread(runnable, "datacollection")));
        // Unannotated, so every plain ScheduledExecutorService injection in this injector gets
        // this single "location" thread, not only location code.
        bind(ScheduledExecutorService.class)
                .toInstance(Executors.newSingleThreadScheduledExecutor(runnable -> new Thread(runnable, "location")));
        bind(LbsProvider.class).to(AndroidLbsProvider.class);
        // Takes the server's location timeout (LocateTimeout) from the device configuration, from the start.
        bind(LocationTimeoutListener.class).in(Singleton.class);
        bind(TemNetworkInfo.class).to(AndroidTemNetworkInfo.class);
        bind(NetworkChangeBroadcastReceiverRegistrar.class).to(AndroidNetworkChangeBroadcastReceiverRegistrar.class);
        // Singleton, so every injection of the monitor, including by the two traffic collectors,
        // gets one shared instance.
        bind(NetworkTrafficProcessMonitor.class).to(GenericNetworkTrafficProcessMonitor.class).in(Singleton.class);
        // These helpers get no scope in this module.
        bind(TemDataOperationsWrapper.class).to(GenericTemDataOperationsWrapper.class);
        bind(TemCalculateDiffStrategy.class).to(GenericTemCalculateDiffStrategy.class);
        bind(TrafficSnapshotFactory.class).to(GenericTrafficSnapshotFactory.class);
        bind(TrafficSnapshotCollector.class).to(GenericTrafficSnapshotCollector.class);
        bind(NetworkTrafficWrapper.class).to(GenericNetworkTrafficWrapper.class);

        // Keys are the collectors' ID constants. MapBinder rejects two bindings under one key when
        // the injector is built, so each ID must be distinct.
        final MapBinder<Integer, Collector> collectors = MapBinder.newMapBinder(binder(), Integer.class, Collector.class);
        collectors.addBinding(BatteryCollector.ID).to(BatteryCollector.class);
        collectors.addBinding(AvailableMemoryCollector.ID).to(AvailableMemoryCollector.class);
        collectors.addBinding(AvailableInternalStorageCollector.ID).to(AvailableInternalStorageCollector.class);
        collectors.addBinding(LocationCollector.ID).to(LocationCollector.class);
        collectors.addBinding(SSIDCollector.ID).to(SSIDCollector.class);
        collectors.addBinding(RssiCollector.ID).to(RssiCollector.class);
        collectors.addBinding(IpAddressCollector.ID).to(IpAddressCollector.class);
        collectors.addBinding(CellularCarrierCollector.ID).to(CellularCarrierCollector.class);
        collectors.addBinding(CellularSignalCollector.ID).to(CellularSignalCollector.class);
        collectors.addBinding(BssidCollector.ID).to(BssidCollector.class);
        collectors.addBinding(NetworkConnectionTypeCollector.ID).to(NetworkConnectionTypeCollector.class);
        collectors.addBinding(AvailableExternalStorageCollector.ID).to(AvailableExternalStorageCollector.class);
        collectors.addBinding(AvailableSdCardStorageCollector.ID).to(AvailableSdCardStorageCollector.class);
        collectors.addBinding(FailedPasswordAttemptsCollector.ID).to(FailedPasswordAttemptsCollector.class);
        collectors.addBinding(NetworkTrafficWifiDataCollector.ID).to(NetworkTrafficWifiDataCollector.class);
        collectors.addBinding(NetTrafficCellularCollector.ID).to(NetTrafficCellularCollector.class);
    }
}
