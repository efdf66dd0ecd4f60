package net.quaritor.mobicontrol.messagebus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registers the {@link Subscribe} methods of {@link Subscriber} instances on the bus.
 */
class MessageBusSubscriberRegistrar {

    private static final Logger LOGGER = LoggerFactory.getLogger(MessageBusSubscriberRegistrar.class);

    private final MessageBus messageBus;

    MessageBusSubscriberRegistrar(final MessageBus messageBus) {
        this.messageBus = messageBus;
    }

    /**
     * Does nothing unless the instance's class is a {@link Subscriber} (marked itself or through a
     * superclass) and is not marked {@link ManualSubscription}. Otherwise registers every method
     * annotated {@link Subscribe} in the class and its superclasses, private ones included, for
     * each of its {@link To}. An overridden method is registered once, with the annotation of the
     * lowest class that annotates it; an override without annotation keeps the superclass's
     * subscriptions. Methods take no parameter or the {@link Message}.
     */
    void tryToRegisterSubscriber(final Object instance) {
        final Class<?> type = instance.getClass();
        if (!type.isAnnotationPresent(Subscriber.class) || type.isAnnotationPresent(ManualSubscription.class)) {
            return;
        }
        final Set<String> registeredSignatures = new HashSet<>();
        for (Class<?> current = type; current != null && current != Object.class; current = current.getSuperclass()) {
            for (final Method method : current.getDeclaredMethods()) {
                final Subscribe subscribe = method.getAnnotation(Subscribe.class);
                if (subscribe == null || method.isBridge() || method.isSynthetic()) {
                    continue;
                }
                // A private method overrides nothing and is never overridden.
                if (!Modifier.isPrivate(method.getModifiers())
                        && !registeredSignatures.add(method.getName() + Arrays.toString(method.getParameterTypes()))) {
                    continue;
                }
                register(instance, method, subscribe);
            }
        }
    }

    private void register(final Object instance, final Method method, final Subscribe subscribe) {
        final Class<?>[] parameterTypes = method.getParameterTypes();
        final boolean takesMessage = parameterTypes.length == 1 && parameterTypes[0].isAssignableFrom(Message.class);
        if (parameterTypes.length != 0 && !takesMessage) {
            LOGGER.error("Cannot subscribe {}: it must take no parameter or the message", method);
            return;
        }
        method.setAccessible(true);
        final MessageListener listener = message -> {
            try {
                if (takesMessage) {
                    method.invoke(instance, message);
                } else {
                    method.invoke(instance);
                }
            } catch (InvocationTargetException e) {
                throw new MessageListenerException(e.getCause());
            } catch (IllegalAccessException e) {
                throw new MessageListenerException(e);
            }
        };
        for (final To to : subscribe.value()) {
            messageBus.register(to.value(), to.action(), to.withPriority(), listener);
        }
    }
}
