package net.quaritor.mobicontrol.messagebus;

/**
 * Delivery order of the listeners of one destination: listeners with a higher priority receive a
 * message first, listeners of the same priority in the order they were registered.
 */
public enum Priority {
    NORMAL,
    HIGH,
    HIGHER
}
