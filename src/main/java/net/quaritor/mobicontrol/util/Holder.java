package net.quaritor.mobicontrol.util;

/**
 * Mutable box holding one value, null until setValue is called.
 */
public class Holder<T> {
    
    private T heldObject;

    public T getValue() {
        return this.heldObject;
    }

    public void setValue(T value) {
        this.heldObject = value;
    }
}
