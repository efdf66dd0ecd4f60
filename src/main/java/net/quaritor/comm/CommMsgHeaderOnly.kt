/*
 * Reads only the message header from a buffer and no body; serializing always reports failure by
 * returning false.
 */
package net.quaritor.comm

import javax.inject.Inject

import net.quaritor.comm.misc.SotiDataBuffer

class CommMsgHeaderOnly @Inject constructor() : CommMsgBase(0) {
    public override fun deserialize(buffer: SotiDataBuffer): Boolean {
        return header.deserialize(buffer)
    }

    override fun serialize(buffer: SotiDataBuffer): Boolean {
        return false
    }
}
