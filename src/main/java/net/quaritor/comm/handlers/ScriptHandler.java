/*
 * Runs scripts sent by the server asynchronously. Once a result arrives for a message that is a
 * request, it replies with a type 5 connection-info message that carries the original connection
 * and sequence ids, plus the script message's type as its source type.
 */
package net.quaritor.comm.handlers;

import com.google.inject.Inject;

import net.quaritor.comm.CommConnInfoMsg;
import net.quaritor.comm.CommScriptMsg;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.script.ScriptExecutionOptions;
import net.quaritor.mobicontrol.script.ScriptExecutor;

public class ScriptHandler extends MessageHandlerBase<CommScriptMsg> {

    private final ScriptExecutor scriptExecutor;

    private static final boolean IS_SERVER_WAITING_FOR_REPLY = true;

    @Inject
    public ScriptHandler(final ScriptExecutor scriptExecutor, MessageBus bus){
        super(bus);
        this.scriptExecutor = scriptExecutor;
    }

    @Override
    public void handle(CommScriptMsg message) {
        processScript(message);
    }

    private void processScript(final CommScriptMsg msg){
        // The options always tell the executor that the server waits for a reply. The reply is
        // sent from the result callback, so handle returns before the script finishes.
        ScriptExecutionOptions executionOptions = new ScriptExecutionOptions.Builder().withServerWaitingForReply(IS_SERVER_WAITING_FOR_REPLY)
            .withScriptResultHandler(result -> {
                if (msg.isRequest()){
                    sendReply(msg);
                }
            }).build();

        scriptExecutor.executeAsync(msg.getScript(), executionOptions);
    }

    private void sendReply(final CommScriptMsg msg){
        final CommConnInfoMsg reply = new CommConnInfoMsg();
        reply.setType(5);
        reply.setConnId(msg.getConnId());
        reply.setSeqId(msg.getSeqId());
        reply.setSourceType(msg.getType());
        sendResponse(reply);
    }
}
