/*
 * Guice module that wires VPN profile handling. It fills one map from protocol type code to
 * VpnProtocolSettingsReader and another from client code to VpnClientSettingsReader. It also
 * declares an empty map from VpnProfileMatcher to VpnSettingsManager, makes the storage and the
 * processor singletons, and registers the processor both for FeatureName.VPN and for the VPN
 * payload type.
 */
package net.quaritor.mobicontrol.vpn;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;
import com.google.inject.multibindings.MapBinder;

import net.quaritor.mobicontrol.module.AfWReady;
import net.quaritor.mobicontrol.module.Id;
import net.quaritor.mobicontrol.reporting.PayloadType;
import net.quaritor.mobicontrol.processor.FeatureName;
import net.quaritor.mobicontrol.script.ScriptModule;
import net.quaritor.mobicontrol.vpn.reader.AnyConnectProtocolSettingsReader;
import net.quaritor.mobicontrol.vpn.reader.DefaultVpnClientSettingsReader;
import net.quaritor.mobicontrol.vpn.reader.HybridRsaProtocolSettingsReader;
import net.quaritor.mobicontrol.vpn.reader.IkeV2MschapV2ProtocolSettingsReader;
import net.quaritor.mobicontrol.vpn.reader.IkeV2PskProtocolSettingsReader;
import net.quaritor.mobicontrol.vpn.reader.IkeV2RsaProtocolSettingsReader;
import net.quaritor.mobicontrol.vpn.reader.L2tpProtocolSettingsReader;
import net.quaritor.mobicontrol.vpn.reader.PptpProtocolSettingsReader;
import net.quaritor.mobicontrol.vpn.reader.VpnClientSettingsReader;
import net.quaritor.mobicontrol.vpn.reader.VpnProtocolSettingsReader;
import net.quaritor.mobicontrol.vpn.reader.XAuthPskProtocolSettingsReader;
import net.quaritor.mobicontrol.vpn.reader.XAuthRsaProtocolSettingsReader;

/**
 * VPN profiles: the readers keyed by the stored "Type" and "Client" codes, and the processor ("apply vpn"). No
 * VpnSettingsManager is bound yet, so every profile is reported as failed until a client's manager joins
 * the map.
 */
@AfWReady
@Id("vpn")
public class VpnModule extends AbstractModule {
    @Override
    protected void configure() {
        // MapBinder lets any class inject Map<String, VpnProtocolSettingsReader> and pick a reader
        // by the stored code; Guice fails at injector creation if two bindings use the same code.
        final MapBinder<String, VpnProtocolSettingsReader> protocols =
                MapBinder.newMapBinder(binder(), String.class, VpnProtocolSettingsReader.class);
        protocols.addBinding(PptpProtocolSettings.TYPE).to(PptpProtocolSettingsReader.class);
        protocols.addBinding(L2tpProtocolSettings.TYPE).to(L2tpProtocolSettingsReader.class);
        protocols.addBinding(AnyConnectProtocolSettings.TYPE).to(AnyConnectProtocolSettingsReader.class);
        protocols.addBinding(XAuthPskProtocolSettings.TYPE).to(XAuthPskProtocolSettingsReader.class);
        // This key and the next come from the readers' TYPE constants, the others from the
        // settings classes; all of them must still be distinct.
        protocols.addBinding(XAuthRsaProtocolSettingsReader.TYPE).to(XAuthRsaProtocolSettingsReader.class);
        protocols.addBinding(HybridRsaProtocolSettingsReader.TYPE).to(HybridRsaProtocolSettingsReader.class);
        protocols.addBinding(IkeV2PskProtocolSettings.TYPE).to(IkeV2PskProtocolSettingsReader.class);
        protocols.addBinding(IkeV2RsaProtocolSettings.TYPE).to(IkeV2RsaProtocolSettingsReader.class);
        protocols.addBinding(IkeV2MschapV2ProtocolSettings.TYPE).to(IkeV2MschapV2ProtocolSettingsReader.class);

        // Only the default client code is mapped, so a profile with any other Client code finds no
        // reader in this map.
        MapBinder.newMapBinder(binder(), String.class, VpnClientSettingsReader.class)
                .addBinding(DefaultVpnClientSettingsReader.DEFAULT_CLIENT).to(DefaultVpnClientSettingsReader.class);
        // Declared with no entries so that Map<VpnProfileMatcher, VpnSettingsManager> can still be
        // injected; without this declaration Guice could not build the classes that ask for it.
        MapBinder.newMapBinder(binder(), VpnProfileMatcher.class, VpnSettingsManager.class);

        // Singletons, so the processor and its storage are shared by every class that injects
        // them.
        bind(VpnSettingsStorage.class).in(Singleton.class);
        bind(VpnSettingsProcessor.class).in(Singleton.class);
        // Registers the processor under FeatureName.VPN among the script layer's reporting
        // processors.
        ScriptModule.bindReportingProcessor(binder(), FeatureName.VPN, VpnSettingsProcessor.class);
        // Feature reports name the payload by its apply command.
        MapBinder.newMapBinder(binder(), PayloadType.class, String.class).addBinding(PayloadType.VPN).toInstance(FeatureName.VPN);
    }
}
