/*
 * Runs legacy scripts. Script text is parsed by ScriptParser into command descriptors, and the
 * synchronized execute(list, options) runs them in order. For each command it resolves macros in
 * the arguments, then dispatches to the ScriptCommand registered under the lower-cased name, or to
 * the unsupported-command handler when no command is registered. The async variants queue the same
 * work on the injected executor service and hand the result to a ScriptResultHandler. A shared
 * counter tracks tasks still outstanding and posts an idle message on the bus when it falls to
 * zero. An optional ExecutionRecorder stores how far a script got, so that a rerun skips commands
 * already reached.
 */
package net.quaritor.mobicontrol.script;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicLong;

import net.quaritor.mobicontrol.macro.MacroReplacer;
import net.quaritor.mobicontrol.messagebus.MessageBus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Legacy script executor.
 */
public class LegacyScriptExecutor extends BaseScriptExecutor implements LegacyScriptDirectExecutor {
    /**
     * Message sent on the bus when the last outstanding task queued through executeOnService
     * finishes.
     */
    public static final String EXECUTOR_SERVICE_IDLE = "net.quaritor.mobicontrol.LEGACY_SCRIPT_EXECUTOR_IDLE_EXECUTOR_SERVICE";
    private static final Logger LOGGER = LoggerFactory.getLogger(LegacyScriptExecutor.class);
    private static final String INSTALL_PACKAGE_COMMAND = "installpackage";

    /**
     * Looked up with descriptor.getName(), which is lower-cased with Locale.ROOT, so only
     * lower-case keys can ever match.
     */
    private final Map<String, ScriptCommand> commands;
    private final MacroReplacer macroReplacer;
    private final ExecutorService executorService;
    private final UnsupportedCommandHandler unsupportedCommandHandler;
    /**
     * Counts tasks queued through executeOnService that have not yet finished; it is raised before
     * submission and lowered in a finally block.
     */
    private final AtomicLong executorServiceTasksCounter = new AtomicLong();
    private final MessageBus messageBus;

    @Inject
    public LegacyScriptExecutor(@Commands Map<String, ScriptCommand> commands, UnsupportedCommandHandler unsupportedCommandHandler,
                                @LegacyScriptExecutorService ExecutorService executorService, MacroReplacer macroReplacer,
                                MessageBus messageBus) {
        this.commands = commands;
        this.macroReplacer = macroReplacer;
        this.executorService = executorService;
        this.unsupportedCommandHandler = unsupportedCommandHandler;
        this.messageBus = messageBus;
    }

    @Override
    public ScriptResult execute(String script, ScriptExecutionOptions options) {
        // With avoid-package-installation set, the install-package commands are left out of the
        // parsed script; other commands and arguments stay as they are.
        final List<ScriptCommandDescriptor> commandDescriptors = new ArrayList<>(ScriptParser.parse(script));
        if (options.isAvoidPackageInstallation()) {
            commandDescriptors.removeIf(descriptor -> INSTALL_PACKAGE_COMMAND.equals(descriptor.getName()));
        }
        return execute(commandDescriptors, options);
    }

    @Override
    public void executeAsync(String script, ScriptExecutionOptions options) {
        // Parsing happens on the executor thread, and the handler from the options gets the result
        // only after the synchronized execute returns.
        executeOnService(() -> {
            ScriptResult scriptResult = execute(ScriptParser.parse(script), options);
            options.getScriptResultHandler().onScriptFinished(scriptResult);
        });
    }

    @Override
    public ScriptResult executeSingleLine(ScriptCommandDescriptor commandDescriptor) {
        return execute(Collections.singletonList(commandDescriptor));
    }

    @Override
    public void executeSingleLineAsync(ScriptCommandDescriptor commandDescriptor, ScriptResultHandler scriptResultHandler) {
        executeOnService(() -> {
            ScriptResult scriptResult = execute(Collections.singletonList(commandDescriptor));
            scriptResultHandler.onScriptFinished(scriptResult);
        });
    }

    /**
     * Synchronized on this instance, so scripts run one at a time whether they are called directly
     * or from executor threads.
     */
    public synchronized ScriptResult execute(List<ScriptCommandDescriptor> commandDescriptors) {
        return execute(commandDescriptors, ScriptExecutionOptions.DEFAULT_OPTIONS);
    }

    public synchronized ScriptResult execute(List<ScriptCommandDescriptor> commandDescriptors, ScriptExecutionOptions options) {
        // An empty list only logs a warning. The result is then FAILED, or OK when
        // failIfAnyCommandFailed is set, because allCommandsSucceeded stays true.
        if (commandDescriptors.isEmpty()) {
            LOGGER.warn("- received empty script message!");
        }

        // Stays FAILED if the list is empty or the recorder skips every command.
        ScriptResult lastScriptResult = ScriptResult.FAILED;

        boolean allCommandsSucceeded = true;
        int commandPosition = 0;
        ExecutionRecorder recorder = options.getRecorder();

        for (ScriptCommandDescriptor commandDescriptor : commandDescriptors) {
            commandPosition++;
            // If the command is before the sequence we are concerned with, skip it
            if (getPosition(recorder) >= commandPosition) {
                continue;
            }
            // Written before the command runs, so a rerun with the same recorder skips a command
            // that was started but never got past.
            writePosition(recorder, commandPosition);
            String commandName = commandDescriptor.getName();
            LOGGER.debug("script command: {} - begin", commandName);

            // Runs after commandName is read, so dispatch uses the name as written, even though
            // index 0 is also macro-processed.
            resolveMacros(commandDescriptor);

            if (commands.containsKey(commandName)) {
                lastScriptResult = executeScriptCommand(commandDescriptor);
                // TERMINATED or ABORTED returns at once, skipping onScriptFinished and the
                // fail-if-any aggregation. Results from the unsupported handler get no such check.
                if (lastScriptResult.shouldStopExecution()) {
                    return lastScriptResult;
                }
            } else {
                lastScriptResult = unsupportedCommandHandler.handle(commandDescriptor);
            }
            allCommandsSucceeded = allCommandsSucceeded && lastScriptResult.isSuccessful();
        }

        onScriptFinished(recorder);
        // Example: results OK, FAILED, OK give OK normally, but FAILED with this option set.
        if (options.isFailIfAnyCommandFailed()) {
            return allCommandsSucceeded ? ScriptResult.OK : ScriptResult.FAILED;
        }
        return lastScriptResult;
    }

    public ExecutorService getExecutorService() {
        return executorService;
    }

    private static void writePosition(ExecutionRecorder recorder, int position) {
        if (recorder != null) {
            recorder.writePosition(position);
        }
    }

    private static int getPosition(ExecutionRecorder recorder) {
        return recorder == null ? -1 : recorder.getPosition();
    }

    private void resolveMacros(ScriptCommandDescriptor descriptor) {
        final String command = descriptor.getName();
        // Unregistered names always get macro resolution. Registered commands skip it when their
        // class carries ExcludeFromMacroResolution.
        final boolean resolveMacros = !commands.containsKey(command) || !getScriptCommandClass(command).isAnnotationPresent(ExcludeFromMacroResolution.class);
        if (resolveMacros) {
            for (int i = 0; i < descriptor.getSize(); i++) {
                descriptor.setValue(i, macroReplacer.process(descriptor.getValue(i)));
            }
        }
    }

    private ScriptResult executeScriptCommand(ScriptCommandDescriptor descriptor) {
        final ScriptCommand command = commands.get(descriptor.getName());
        final String commandDescription = getCommandDescription(descriptor);
        ScriptResult scriptResult;
        try {
            // Any exception, including runtime ones, becomes FAILED, so later commands still run.
            scriptResult = command.execute(descriptor.getArguments());
        } catch (Exception e) {
            LOGGER.error("Failed to exec script command: {}", commandDescription, e);
            scriptResult = ScriptResult.FAILED;
        }
        LOGGER.debug("script command: {}, result: {}", commandDescription, scriptResult);
        return scriptResult;
    }

    private String getCommandDescription(ScriptCommandDescriptor descriptor) {
        final String commandName = descriptor.getName();
        // For commands whose class carries ExcludeFromLogs, only the name is logged, which keeps
        // their arguments out of the logs.
        return getScriptCommandClass(commandName).isAnnotationPresent(ExcludeFromLogs.class) ? commandName : descriptor.toString();
    }

    private Class<? extends ScriptCommand> getScriptCommandClass(final String commandName) {
        // Callers check containsKey first; the lookup assumes the name is registered.
        return commands.get(commandName).getClass();
    }

    private void executeOnService(Runnable runnable) {
        // Incremented before submission, so isExecutorServiceEmpty cannot report idle between
        // submit and the start of the task.
        executorServiceTasksCounter.incrementAndGet();
        executorService.execute(() -> {
            try {
                runnable.run();
            } finally {
                // In finally, so the count drops even when the task throws, and the idle message
                // goes out when the last outstanding task ends.
                if (executorServiceTasksCounter.decrementAndGet() <= 0) {
                    messageBus.sendMessageSilently(EXECUTOR_SERVICE_IDLE);
                }
            }
        });
    }

    public boolean isExecutorServiceEmpty() {
        return executorServiceTasksCounter.get() <= 0;
    }
}
