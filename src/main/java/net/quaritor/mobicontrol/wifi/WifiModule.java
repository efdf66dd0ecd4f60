/*
 * Wires the Wi-Fi feature into Guice. It puts the Android implementations behind the Wi-Fi and
 * proxy manager interfaces and registers the disable-MAC-randomization script command by name in
 * the Commands map. It also registers the settings processor as the reporting processor for its
 * feature name and maps the WIFI payload type to that name.
 */
package net.quaritor.mobicontrol.wifi;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;
import com.google.inject.multibindings.MapBinder;

import net.quaritor.mobicontrol.module.AfWReady;
import net.quaritor.mobicontrol.module.Id;
import net.quaritor.mobicontrol.reporting.PayloadType;
import net.quaritor.mobicontrol.script.Commands;
import net.quaritor.mobicontrol.script.ScriptCommand;
import net.quaritor.mobicontrol.script.ScriptModule;

/**
 * Wi-Fi profiles on Android's WifiManager: the processor that "apply wifi" runs, its managers, and the
 * disable_mac_randomization command.
 */
@AfWReady
@Id("wifi")
public class WifiModule extends AbstractModule {
    @Override
    protected void configure() {
        // The managers, the message handler and the processor are singletons, so each injection
        // shares one instance. The MAC randomization manager is bound here without a scope.
        bind(WiFiManager.class).to(AndroidWiFiManager.class).in(Singleton.class);
        bind(WifiProxyManager.class).to(AndroidWifiProxyManager.class).in(Singleton.class);
        bind(WifiMessageHandler.class).in(Singleton.class);
        bind(DisableMacRandomizationManager.class).to(AndroidDisableMacRandomizationManager.class);
        // Script lookups find the command under DisableMacRandomizationCommand.NAME in the map
        // annotated with Commands.
        MapBinder.newMapBinder(binder(), String.class, ScriptCommand.class, Commands.class)
                .addBinding(DisableMacRandomizationCommand.NAME).to(DisableMacRandomizationCommand.class);
        bind(WifiSettingsProcessor.class).in(Singleton.class);
        ScriptModule.bindReportingProcessor(binder(), WifiSettingsProcessor.FEATURE_NAME, WifiSettingsProcessor.class);
        // Feature reports name the payload by its apply command.
        MapBinder.newMapBinder(binder(), PayloadType.class, String.class).addBinding(PayloadType.WIFI).toInstance(WifiSettingsProcessor.FEATURE_NAME);
    }
}
