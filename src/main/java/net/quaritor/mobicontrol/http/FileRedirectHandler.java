/*
 * Runs file redirect work off the message thread. Each incoming message hands its settings and a
 * copy of its redirect entries to FileRedirectProcessor on one lazily created single-thread
 * executor. A new message, or an agentWipe bus event, cancels the running task with interrupt and
 * tells the processor to cancel too. At most one redirect run is therefore current at a time.
 */
package net.quaritor.mobicontrol.http;

import com.google.inject.Inject;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import net.quaritor.comm.CommFileRedirectMsg;
import net.quaritor.comm.handlers.MessageHandlerBase;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.Subscriber;
import net.quaritor.mobicontrol.messagebus.To;
import net.quaritor.mobicontrol.util.KeyValueString;

/**
 * Handles MC {@link CommFileRedirectMsg} messages.
 */
@Subscriber
public class FileRedirectHandler extends MessageHandlerBase<CommFileRedirectMsg> {
    private final FileRedirectProcessor fileRedirectProcessor;
    /**
     * Created on the first handled message and kept for the life of the handler; a single thread
     * means submitted runs never overlap.
     */
    private ExecutorService executor;
    private Future processFuture;

    @Inject
    public FileRedirectHandler(final FileRedirectProcessor fileRedirectProcessor, final MessageBus messageBus) {
        super(messageBus);
        this.fileRedirectProcessor = fileRedirectProcessor;
    }

    @Override
    public void handle(final CommFileRedirectMsg msg) {
        final KeyValueString settings = msg.getSettings();
        // Entries are copied into a new LinkedList, so the queue the processor consumes is
        // separate from the message's own collection.
        final Queue<FileRedirectInfo> infos = new LinkedList<>(msg.getFileRedirectInfos());

        if (executor == null) {
            executor = createSingleThreadExecutor();
        }

        // Processing runs in a separate task; a new message cancels the task currently in progress.
        cancelProcessing();

        processFuture = executor.submit(() -> fileRedirectProcessor.process(settings, infos));
    }

    ExecutorService createSingleThreadExecutor() {
        return Executors.newSingleThreadExecutor();
    }

    /**
     * Also called on the agentWipe bus event. Before any message arrives processFuture is null, so
     * only the processor is told to cancel.
     */
    @Subscribe(@To("net.quaritor.mobicontrol.agentWipe"))
    public void cancelProcessing() {
        if (processFuture != null) {
            // Passing true interrupts the worker thread if the task is already running.
            processFuture.cancel(true);
        }
        fileRedirectProcessor.cancelProcessing();
    }
}
