package net.quaritor.comm.generalreq;

import net.quaritor.comm.CommGeneralReqMsg;
import net.quaritor.comm.CommMsgBase;

/**
 * Answers one kind of general request from the server; the returned message is sent back.
 */
public interface GeneralRequestHandler {
    CommMsgBase handle(CommGeneralReqMsg message);
}
