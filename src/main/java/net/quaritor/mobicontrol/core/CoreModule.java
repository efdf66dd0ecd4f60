/*
 * Guice module that registers the core agent services as singletons and supplies the set of Mdm
 * types marked as compatible for SotiPlus. configure() binds the compatible-MDM set first, then
 * the singleton services, and calls the overridable timer factory hook last, so a subclass can
 * swap only the TimerFactory binding and keep everything else. The class is abstract, so only a
 * concrete subclass can be installed to apply these bindings.
 */
package net.quaritor.mobicontrol.core;

import com.google.common.collect.Sets;
import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import java.util.Set;

import net.quaritor.mobicontrol.agent.AgentRestartManager;
import net.quaritor.mobicontrol.agent.ConnectionInformationStorage;
import net.quaritor.mobicontrol.configuration.CompatibleMdmForSotiPlus;
import net.quaritor.mobicontrol.configuration.Mdm;
import net.quaritor.mobicontrol.event.LogEventListener;
import net.quaritor.mobicontrol.messagebox.listener.MessageBoxListenerRegistry;
import net.quaritor.mobicontrol.network.NetworkStateChangeListener;
import net.quaritor.mobicontrol.network.NetworkTypeStorage;
import net.quaritor.mobicontrol.packager.DefaultSotiPackageProcessor;
import net.quaritor.mobicontrol.packager.PackageStatusReporter;
import net.quaritor.mobicontrol.packager.SotiPackageProcessor;
import net.quaritor.mobicontrol.schedule.TimeService;
import net.quaritor.mobicontrol.toast.ToastManager;
import net.quaritor.mobicontrol.util.DefaultTimerFactory;
import net.quaritor.mobicontrol.util.SingleUseRegistry;
import net.quaritor.mobicontrol.util.TimeOutFactory;
import net.quaritor.mobicontrol.util.TimerFactory;

public abstract class CoreModule extends AbstractModule {

    @Override
    protected void configure() {
        configureCompatibleSotiMdm();
        // Binding a concrete class to itself in Singleton scope makes the injector hand out one
        // shared instance per injector instead of a new one per injection point.
        bind(LogEventListener.class).in(Singleton.class);
        bind(SotiPackageProcessor.class).to(DefaultSotiPackageProcessor.class).in(Singleton.class);
        bind(PackageStatusReporter.class).in(Singleton.class);
        bind(ConnectionInformationStorage.class).in(Singleton.class);
        bind(TimeService.class).in(Singleton.class);
        bind(TimeOutFactory.class).in(Singleton.class);
        bind(ToastManager.class).in(Singleton.class);
        bind(NetworkStateChangeListener.class).in(Singleton.class);
        bind(NetworkTypeStorage.class).in(Singleton.class);
        bind(AgentRestartManager.class).in(Singleton.class);
        // Only injection points that ask for a SingleUseRegistry marked with
        // @MessageBoxListenerRegistry get this shared instance; a plain, unannotated
        // SingleUseRegistry request is not covered by this binding.
        bind(SingleUseRegistry.class).annotatedWith(MessageBoxListenerRegistry.class).to(SingleUseRegistry.class).in(Singleton.class);

        configureTimerFactory();
    }

    /**
     * Overridable hook; no scope is given in this default binding, and subclasses override it to
     * bind a different TimerFactory implementation.
     */
    protected void configureTimerFactory() {
        bind(TimerFactory.class).to(DefaultTimerFactory.class);
    }

    private void configureCompatibleSotiMdm() {
        // Bound as the raw Set type, so an injection point must request raw Set with
        // @CompatibleMdmForSotiPlus to match this key; it receives an immutable enum set holding
        // these three Mdm values.
        bind(Set.class)
                .annotatedWith(CompatibleMdmForSotiPlus.class)
                .toInstance(Sets.immutableEnumSet(Mdm.ZEBRA_MX321, Mdm.AFW_MANAGED_DEVICE, Mdm.AFW_COPE_MANAGED_DEVICE));
    }
}
