/*
 * Guice type listener that, for every type the injector meets, registers a post-injection hook.
 * The hook hands each newly injected instance to one shared MessageBusSubscriberRegistrar bound to
 * the given bus.
 */
package net.quaritor.mobicontrol.messagebus;

import com.google.inject.TypeLiteral;
import com.google.inject.spi.InjectionListener;
import com.google.inject.spi.TypeEncounter;
import com.google.inject.spi.TypeListener;

import net.quaritor.mobicontrol.util.Assert;

public class SubscriberRegistrar implements TypeListener {

    private final MessageBusSubscriberRegistrar messageBusSubscriberRegistrar;

    public SubscriberRegistrar(MessageBus messageBus) {
        Assert.notNull(messageBus, "messageBus parameter can't be null.");
        messageBusSubscriberRegistrar = new MessageBusSubscriberRegistrar(messageBus);
    }

    @Override
    public <I> void hear(final TypeLiteral<I> literal, final TypeEncounter<I> encounter) {
        // The hook runs after members are injected, once per instance.
        encounter.register((InjectionListener<I>) messageBusSubscriberRegistrar::tryToRegisterSubscriber);
    }
}
