/*
 * Creates one MessageBus backed by a single named background thread and hooks two type listeners
 * onto every Guice-built type so that injected objects are wired to that bus. It then binds the
 * bus as the shared instance.
 */
package net.quaritor.mobicontrol.messagebus;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;
import com.google.inject.matcher.Matchers;

import java.util.concurrent.Executors;

import net.quaritor.mobicontrol.module.AfWReady;
import net.quaritor.mobicontrol.module.Id;

/**
 * <p>
 * Module to bind message bus.
 * </p>
 *
 */
@AfWReady
@Id("messagebus")
public class MessageBusModule extends AbstractModule {

    @Override
    protected void configure() {

        final MessageBus messageBus = new MessageBus(Executors.newSingleThreadExecutor(runnable -> new Thread(runnable, "messagebus-async")));
        bindListener(Matchers.any(), new GuiceMessageListenerRegistrar(messageBus));
        bindListener(Matchers.any(), new SubscriberRegistrar(messageBus));

        bind(MessageBus.class).toInstance(messageBus);

        // Singleton scope keeps one instance, so its sent-once flag holds for the whole injector.
        bind(PostStartupDsReadySender.class).in(Singleton.class);
    }
}
