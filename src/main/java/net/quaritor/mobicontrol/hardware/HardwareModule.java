/*
 * Guice module wiring the agent's device-facing interfaces to their Android classes, plus file
 * system helpers and attestation storage. Guice reads all bindings before creating anything, so
 * the order of the bind calls doesn't matter and a class may depend on an interface bound further
 * down. Bindings with in(Singleton.class) give one shared instance per injector; the others give a
 * new instance at every injection point.
 */
package net.quaritor.mobicontrol.hardware;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import net.quaritor.mobicontrol.attestation.NoopAttestationRepository;
import net.quaritor.mobicontrol.attestation.repository.api.local.AttestationLocalStorageManager;
import net.quaritor.mobicontrol.attestation.repository.api.local.AttestationStorageManager;
import net.quaritor.mobicontrol.device.AndroidDeviceManager;
import net.quaritor.mobicontrol.device.DeviceManager;
import net.quaritor.mobicontrol.enrollment.restful.attestation.AttestationRepository;
import net.quaritor.mobicontrol.environment.DefaultFileCreator;
import net.quaritor.mobicontrol.environment.DefaultFileOpsProvider;
import net.quaritor.mobicontrol.environment.DefaultFileSystem;
import net.quaritor.mobicontrol.environment.FileCreator;
import net.quaritor.mobicontrol.environment.FileSystem;
import net.quaritor.mobicontrol.hardware.serialnumber.AndroidSerialNumber;
import net.quaritor.mobicontrol.hardware.serialnumber.SerialNumber;
import net.quaritor.mobicontrol.module.AfWReady;
import net.quaritor.mobicontrol.module.Id;
import net.quaritor.mobicontrol.network.AndroidConnectivityManagerTypeRetriever;
import net.quaritor.mobicontrol.network.AndroidNetworkInfo;
import net.quaritor.mobicontrol.network.ConnectivityManagerTypeRetriever;
import net.quaritor.mobicontrol.network.NetworkInfo;
import net.quaritor.mobicontrol.snapshot.AccountDetailsRetriever;
import net.quaritor.mobicontrol.snapshot.AirplaneModeChecker;
import net.quaritor.mobicontrol.snapshot.AndroidAccountDetailsRetriever;
import net.quaritor.mobicontrol.snapshot.AndroidAirplaneModeChecker;
import net.quaritor.mobicontrol.snapshot.AndroidFailedPasswordAttemptsRetriever;
import net.quaritor.mobicontrol.snapshot.AndroidLockScreenMessageRetriever;
import net.quaritor.mobicontrol.snapshot.FailedPasswordAttemptsRetriever;
import net.quaritor.mobicontrol.snapshot.LockScreenMessageRetriever;
import net.quaritor.mobicontrol.util.AndroidBuildInformation;
import net.quaritor.mobicontrol.util.AndroidTimeProvider;
import net.quaritor.mobicontrol.util.BuildInformation;
import net.quaritor.mobicontrol.util.FileOpsProvider;
import net.quaritor.mobicontrol.util.TimeProvider;

/**
 * Binds the device-level interfaces to their Android implementations, and the agent's file system helpers. Attestation has no service to ask
 * here, so its repository is the no-op one.
 */
@AfWReady
@Id("hardware")
public class HardwareModule extends AbstractModule {
    @Override
    protected void configure() {
        // AndroidHardwareInfo is built with the CellularId and SerialNumber singletons bound
        // below, so it shares those instances with every other user of them.
        bind(HardwareInfo.class).to(AndroidHardwareInfo.class).in(Singleton.class);
        bind(BatteryInfo.class).to(AndroidBatteryInfo.class).in(Singleton.class);
        // AndroidTelephonyInfo takes SignalStrengthInfo, so it shares the single
        // AndroidSignalStrengthInfo bound two lines down.
        bind(TelephonyInfo.class).to(AndroidTelephonyInfo.class).in(Singleton.class);
        bind(CellularId.class).to(AndroidCellularId.class).in(Singleton.class);
        bind(SignalStrengthInfo.class).to(AndroidSignalStrengthInfo.class).in(Singleton.class);
        // One AndroidMemoryInfoFactory is shared, but each get() call takes fresh readings, so
        // sharing it doesn't freeze the numbers.
        bind(MemoryInfoFactory.class).to(AndroidMemoryInfoFactory.class).in(Singleton.class);
        bind(TrafficInfo.class).to(AndroidTrafficInfo.class).in(Singleton.class);
        bind(SerialNumber.class).to(AndroidSerialNumber.class).in(Singleton.class);
        bind(BuildInformation.class).to(AndroidBuildInformation.class).in(Singleton.class);
        bind(TimeProvider.class).to(AndroidTimeProvider.class).in(Singleton.class);
        bind(NetworkInfo.class).to(AndroidNetworkInfo.class).in(Singleton.class);
        bind(ConnectivityManagerTypeRetriever.class).to(AndroidConnectivityManagerTypeRetriever.class).in(Singleton.class);
        bind(AccountDetailsRetriever.class).to(AndroidAccountDetailsRetriever.class).in(Singleton.class);
        bind(AirplaneModeChecker.class).to(AndroidAirplaneModeChecker.class).in(Singleton.class);
        bind(LockScreenMessageRetriever.class).to(AndroidLockScreenMessageRetriever.class).in(Singleton.class);
        // Left unscoped: each injection point gets its own AndroidFailedPasswordAttemptsRetriever.
        bind(FailedPasswordAttemptsRetriever.class).to(AndroidFailedPasswordAttemptsRetriever.class);
        bind(DeviceManager.class).to(AndroidDeviceManager.class).in(Singleton.class);
        // Unscoped; AndroidFreeSpaceChecker holds no state, so a fresh one per injection behaves
        // like a shared one.
        bind(FreeSpaceChecker.class).to(AndroidFreeSpaceChecker.class);
        // These three file helpers are unscoped, so each consumer gets its own instance.
        bind(FileSystem.class).to(DefaultFileSystem.class);
        bind(FileCreator.class).to(DefaultFileCreator.class);
        bind(FileOpsProvider.class).to(DefaultFileOpsProvider.class);
        // Every AttestationRepository request gets the same no-op repository.
        bind(AttestationRepository.class).to(NoopAttestationRepository.class).in(Singleton.class);
        // Unscoped, unlike the repository above: each consumer gets its own storage manager.
        bind(AttestationStorageManager.class).to(AttestationLocalStorageManager.class);
    }
}
