/*
 * Answers a general request with a response built around a new, empty SotiDataBuffer, so the reply
 * carries no payload.
 */
package net.quaritor.comm.generalreq;

import net.quaritor.comm.CommGeneralReqMsg;
import net.quaritor.comm.CommMsgBase;
import net.quaritor.comm.misc.SotiDataBuffer;

public class UnknownReqHandler implements GeneralRequestHandler {

    @Override
    public CommMsgBase handle(CommGeneralReqMsg message) {
        return message.createResponse(new SotiDataBuffer());
    }
}
