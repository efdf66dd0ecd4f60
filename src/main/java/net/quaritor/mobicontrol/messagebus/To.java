package net.quaritor.mobicontrol.messagebus;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * One subscription of a {@link Subscribe}: the destination, optionally narrowed to one action.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface To {

    /**
     * The destination listened to.
     */
    String value();

    /**
     * The action listened to. The default, an empty string, matches messages with any action.
     */
    String action() default MessageBus.ANY_ACTION;

    Priority withPriority() default Priority.NORMAL;
}
