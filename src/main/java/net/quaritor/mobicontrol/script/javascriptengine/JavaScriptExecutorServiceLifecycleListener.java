/*
 * Shuts down the single-core JavaScript scheduled executor when the post_shutdown lifecycle
 * message arrives on the message bus.
 */
package net.quaritor.mobicontrol.script.javascriptengine;

import com.google.inject.Inject;

import java.util.concurrent.ScheduledExecutorService;

import net.quaritor.comm.executor.SingleCoreJsExecutor;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.To;

/**
 * Cleans up JavaScript Executor Service on shutdown.
 */
@Subscribe(@To("net.quaritor.mobicontrol.lifecycle.post_shutdown"))
public class JavaScriptExecutorServiceLifecycleListener implements MessageListener {

    private final ScheduledExecutorService executorService;

    @Inject
    public JavaScriptExecutorServiceLifecycleListener(@SingleCoreJsExecutor ScheduledExecutorService executorService) {
        this.executorService = executorService;
    }

    @Override
    public void receive(Message message) {
        // The destination is checked again although the class subscribes only to it; any other
        // message is ignored.
        if ("net.quaritor.mobicontrol.lifecycle.post_shutdown".equals(message.getDestination())) {
            // Standard shutdown stops accepting new tasks without interrupting running ones.
            executorService.shutdown();
        }
    }
}
