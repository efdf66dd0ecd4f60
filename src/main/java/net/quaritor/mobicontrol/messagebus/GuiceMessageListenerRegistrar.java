package net.quaritor.mobicontrol.messagebus;

import com.google.inject.TypeLiteral;
import com.google.inject.spi.InjectionListener;
import com.google.inject.spi.TypeEncounter;
import com.google.inject.spi.TypeListener;

/**
 * Registers every {@link MessageListener} that Guice injects and whose class, or a superclass,
 * carries a class-level {@link Subscribe}: the instance is registered for each {@link To} of the
 * nearest such annotation. Classes marked {@link ManualSubscription} are left out.
 */
public class GuiceMessageListenerRegistrar implements TypeListener {

    private final MessageBus messageBus;

    public GuiceMessageListenerRegistrar(final MessageBus messageBus) {
        this.messageBus = messageBus;
    }

    @Override
    public <I> void hear(final TypeLiteral<I> literal, final TypeEncounter<I> encounter) {
        final Class<? super I> type = literal.getRawType();
        if (!MessageListener.class.isAssignableFrom(type) || type.isAnnotationPresent(ManualSubscription.class)) {
            return;
        }
        final Subscribe subscribe = findSubscribe(type);
        if (subscribe != null) {
            encounter.register((InjectionListener<I>) injectee -> {
                for (final To to : subscribe.value()) {
                    messageBus.register(to.value(), to.action(), to.withPriority(), (MessageListener) injectee);
                }
            });
        }
    }

    private static Subscribe findSubscribe(final Class<?> type) {
        for (Class<?> current = type; current != null; current = current.getSuperclass()) {
            final Subscribe subscribe = current.getAnnotation(Subscribe.class);
            if (subscribe != null) {
                return subscribe;
            }
        }
        return null;
    }
}
