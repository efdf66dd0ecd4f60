/*
 * Checks how the message bus built by Guice from MessageBusModule wires subscribers when the
 * injector creates them. Annotated methods of a class and its superclasses, private ones included,
 * are registered once each, and an override is reached through the annotation it inherits.
 * Listener classes pass their class-level subscription on to subclasses unless these are marked
 * for manual subscription. Delivery follows priority, then registration order, and a failing
 * listener stops delivery unless the continue-on-failure sender is used. Every handler appends to
 * CALLS, and each test compares that record with the expected order.
 */
package net.quaritor.mobicontrol.messagebus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.inject.Guice;
import com.google.inject.Injector;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class MessageBusRegistrationTest {

    /**
     * Static so that the nested static handler classes can reach it; because it outlives a test,
     * setUp clears it first.
     */
    private static final List<String> CALLS = Collections.synchronizedList(new ArrayList<>());

    private Injector injector;
    private MessageBus bus;

    @Before
    public void setUp() {
        CALLS.clear();
        // A fresh injector and bus per test keep the subscriptions of earlier tests from receiving
        // these messages.
        injector = Guice.createInjector(new MessageBusModule());
        bus = injector.getInstance(MessageBus.class);
    }

    @Subscriber
    static class BaseSubscriber {
        @Subscribe(@To("base"))
        public void onBase(final Message message) {
            CALLS.add("base:" + message.getAction());
        }

        /**
         * The test expects this private, parameterless handler still to be called, so registration
         * covers both non-public methods and methods without a Message parameter.
         */
        @Subscribe(@To("private"))
        private void onPrivate() {
            CALLS.add("private");
        }

        @Subscribe(@To("annotatedTwice"))
        public void annotatedTwice() {
            CALLS.add("base.annotatedTwice");
        }

        @Subscribe(@To("annotatedInBase"))
        public void annotatedInBase() {
            CALLS.add("base.annotatedInBase");
        }
    }

    static class ChildSubscriber extends BaseSubscriber {
        /**
         * Annotated here and in the base class, yet the test expects a single call that runs only
         * this body.
         */
        @Override
        @Subscribe(@To("annotatedTwice"))
        public void annotatedTwice() {
            CALLS.add("child.annotatedTwice");
        }

        /**
         * This override has no annotation of its own; the test expects the base class's annotation
         * still to route "annotatedInBase" to this body.
         */
        @Override
        public void annotatedInBase() {
            CALLS.add("child.annotatedInBase");
        }

        /**
         * Bound to the action "go" as well, so a "child" message with any other action does not
         * reach it.
         */
        @Subscribe(@To(value = "child", action = "go"))
        void onChild() {
            CALLS.add("child");
        }
    }

    @Test
    public void registersInheritedPrivateAndOverriddenMethodsOnce() throws Exception {
        // Creating the instance through the injector is what registers its handlers; the instance
        // itself is not kept.
        injector.getInstance(ChildSubscriber.class);

        bus.sendMessage(Message.forDestinationAndAction("base", "x"));
        bus.sendMessage(Message.forDestination("private"));
        bus.sendMessage(Message.forDestination("annotatedTwice"));
        bus.sendMessage(Message.forDestination("annotatedInBase"));
        bus.sendMessage(Message.forDestinationAndAction("child", "other"));
        bus.sendMessage(Message.forDestinationAndAction("child", "go"));

        // Six messages give five entries: the "child" message with action "other" matches nothing,
        // and "annotatedTwice" is recorded once, from the child.
        assertEquals(Arrays.asList("base:x", "private", "child.annotatedTwice", "child.annotatedInBase", "child"), CALLS);
    }

    /**
     * Records the concrete subclass's simple name, so each entry shows which subclass received the
     * message.
     */
    @Subscribe(@To("listener"))
    abstract static class AbstractListener implements MessageListener {
        @Override
        public void receive(final Message message) {
            CALLS.add(getClass().getSimpleName());
        }
    }

    static class InheritingListener extends AbstractListener {
    }

    @ManualSubscription
    static class ManualListener extends AbstractListener {
    }

    @ManualSubscription
    static class ManualSubscriber extends BaseSubscriber {
    }

    @Test
    public void registersListenersOfAnnotatedSuperclassUnlessManual() throws Exception {
        injector.getInstance(InheritingListener.class);
        injector.getInstance(ManualListener.class);
        injector.getInstance(ManualSubscriber.class);

        bus.sendMessage(Message.forDestination("listener"));
        bus.sendMessage(Message.forDestination("private"));

        // Only InheritingListener answers: ManualListener gets nothing on "listener", and
        // ManualSubscriber's handlers, "private" among them, are not registered.
        assertEquals(Collections.singletonList("InheritingListener"), CALLS);
    }

    @Subscribe(@To("prio"))
    static class NormalListener extends AbstractListener {
    }

    @Subscribe(@To(value = "prio", withPriority = Priority.HIGH))
    static class HighListener extends AbstractListener {
    }

    @Subscribe(@To(value = "prio", withPriority = Priority.HIGHER))
    static class HigherListener extends AbstractListener {
    }

    @Test
    public void deliversByPriorityThenRegistrationOrder() throws Exception {
        injector.getInstance(NormalListener.class);
        injector.getInstance(HighListener.class);
        // The manual listener is registered after NormalListener and with no priority. It is
        // expected after NormalListener, which is the registration order. HigherListener comes
        // first although it is registered last.
        bus.registerListener("prio", message -> CALLS.add("manual"));
        injector.getInstance(HigherListener.class);

        bus.sendMessage(Message.forDestination("prio"));

        assertEquals(Arrays.asList("HigherListener", "HighListener", "NormalListener", "manual"), CALLS);
    }

    @Test
    public void continueOnFailureDeliversToAllThenThrows() {
        bus.registerListener("fail", message -> {
            throw new MessageListenerException(new IllegalStateException("first"));
        });
        bus.registerListener("fail", message -> CALLS.add("second"));

        try {
            // By default the first listener's failure stops delivery, so the second listener is
            // never reached. The failure reaches the caller as MessageBusException.
            bus.sendMessage(Message.forDestination("fail"));
            fail();
        } catch (MessageBusException expected) {
            assertTrue(CALLS.isEmpty());
        }
        try {
            // With continueOnFailure the second listener still runs, and the exception is raised
            // after delivery.
            bus.sendMessage(Message.forDestination("fail"), Senders.continueOnFailure());
            fail();
        } catch (MessageBusException expected) {
            assertEquals(Collections.singletonList("second"), CALLS);
        }
    }
}
