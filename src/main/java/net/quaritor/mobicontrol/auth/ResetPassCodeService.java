/*
 * Queues a passcode reset as an admin task on the execution pipeline. When the task runs, it calls
 * the subclass's doResetPassword and publishes the boolean result on the RESET_PASSWORD
 * destination as a "success" or "failed" action. ResetPasswordStatusReporter listens on that
 * destination.
 */
package net.quaritor.mobicontrol.auth;

import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.admin.AdminTask;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.pipeline.ExecutionPipeline;
import net.quaritor.mobicontrol.pipeline.SimpleTask;

public abstract class ResetPassCodeService {
    private final MessageBus messageBus;
    private final AdminContext adminContext;
    private final ExecutionPipeline executionPipeline;

    protected ResetPassCodeService(final MessageBus messageBus,
                                   final AdminContext adminContext,
                                   final ExecutionPipeline executionPipeline) {
        this.messageBus = messageBus;
        this.adminContext = adminContext;
        this.executionPipeline = executionPipeline;
    }

    public abstract boolean doResetPassword(String passCode, boolean raiseExistingCredentials) throws PasswordPolicyException;

    public void resetPassCode(final String passCode) {
        // The single-argument form always passes false as the flag.
        resetPassCode(passCode, false);
    }

    public void resetPassCode(final String passCode, final boolean closeKeyGuardFlag) {
        // Returns as soon as the task is submitted; the reset itself happens when the pipeline
        // runs the task.
        executionPipeline.submit(new AdminTask(new SimpleTask<Void, PasswordPolicyException>() {
            @Override
            protected void executeInternal() throws PasswordPolicyException {
                // The close-keyguard flag is handed over as raiseExistingCredentials; if this call
                // throws, the message below is not sent.
                boolean result = doResetPassword(passCode, closeKeyGuardFlag);

                messageBus.sendMessageSilently(
                        Message.forDestinationAndAction("net.quaritor.mobicontrol.auth.RESET_PASSWORD", result
                                ? "success"
                                : "failed"));
            }
        }, adminContext));
    }
}
