/*
 * Guice module wiring the Exchange e-mail feature. It binds the ActiveSync manager and the
 * Exchange processor as singletons, and binds the account factory, processor service and
 * notification remover to their default classes. It then registers the processor as the reporting
 * processor of the EAS feature and maps the Exchange payload type to that feature name.
 */
package net.quaritor.mobicontrol.email;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;
import com.google.inject.multibindings.MapBinder;

import net.quaritor.mobicontrol.email.exchange.AndroidExchangeActiveSyncManager;
import net.quaritor.mobicontrol.email.exchange.ExchangeActiveSyncManager;
import net.quaritor.mobicontrol.email.exchange.configuration.DefaultExchangeAccountFactory;
import net.quaritor.mobicontrol.email.exchange.configuration.ExchangeAccountFactory;
import net.quaritor.mobicontrol.email.exchange.processor.ExchangeEmailProcessor;
import net.quaritor.mobicontrol.email.exchange.processor.ExchangeProcessorService;
import net.quaritor.mobicontrol.module.AfWReady;
import net.quaritor.mobicontrol.module.Id;
import net.quaritor.mobicontrol.notification.NotificationRemover;
import net.quaritor.mobicontrol.notification.PendingActionNotificationRemover;
import net.quaritor.mobicontrol.processor.FeatureName;
import net.quaritor.mobicontrol.reporting.PayloadType;
import net.quaritor.mobicontrol.script.ScriptModule;

/**
 * Exchange e-mail accounts on Android's AccountManager: the processor that "apply eas", the feature messages
 * and the agent wipe run, and the e-mail pending actions it raises and removes.
 */
@AfWReady
@Id("email")
public class EmailModule extends AbstractModule {
    @Override
    protected void configure() {
        // A singleton, so every user of ExchangeActiveSyncManager shares one AccountManager-backed
        // instance.
        bind(ExchangeActiveSyncManager.class).to(AndroidExchangeActiveSyncManager.class).in(Singleton.class);
        bind(ExchangeAccountFactory.class).to(DefaultExchangeAccountFactory.class);
        bind(EmailProcessorService.class).to(ExchangeProcessorService.class);
        bind(NotificationRemover.class).to(PendingActionNotificationRemover.class);
        // A singleton, so every injection of ExchangeEmailProcessor gets the same instance.
        bind(ExchangeEmailProcessor.class).in(Singleton.class);
        ScriptModule.bindReportingProcessor(binder(), FeatureName.EAS, ExchangeEmailProcessor.class);
        // Feature reports name the payload by its apply command.
        MapBinder.newMapBinder(binder(), PayloadType.class, String.class).addBinding(PayloadType.EXCHANGE).toInstance(FeatureName.EAS);
    }
}
