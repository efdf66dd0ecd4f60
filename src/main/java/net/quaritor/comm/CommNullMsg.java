/*
 * Empty message with type code 0 whose serialize and deserialize touch no payload bytes and return
 * true; toString gives a fixed label.
 */
package net.quaritor.comm;

import com.google.inject.Inject;

import java.io.IOException;

import net.quaritor.comm.misc.SotiDataBuffer;

public class CommNullMsg extends CommMsgBase {

    @Inject
    public CommNullMsg() {
        super(0);
    }

    @Override
    public String toString() {
        return "[CommNullMsg]";
    }

    @Override
    protected boolean deserialize(final SotiDataBuffer buffer) throws IOException {
        return true;
    }

    @Override
    protected boolean serialize(final SotiDataBuffer buffer) throws IOException {
        return true;
    }

}
