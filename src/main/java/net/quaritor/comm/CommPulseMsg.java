/*
 * Payload-free message with type code 3; serialize and deserialize leave the buffer untouched,
 * return true and declare no IOException.
 */
package net.quaritor.comm;

import com.google.inject.Inject;

import net.quaritor.comm.misc.SotiDataBuffer;

/**
 * Simple message without payload.
 */
public final class CommPulseMsg extends CommMsgBase {
    @Inject
    public CommPulseMsg() {
        super(3);
    }

    @Override
    public String toString() {
        return "CommPulseMsg";
    }

    @Override
    protected boolean deserialize(final SotiDataBuffer buffer) {
        return true;
    }

    @Override
    protected boolean serialize(final SotiDataBuffer buffer) {
        return true;
    }
}
