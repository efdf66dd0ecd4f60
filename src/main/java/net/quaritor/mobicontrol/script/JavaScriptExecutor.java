/*
 * Runs JavaScript scripts as jobs built by JavaScriptJobFactory and scheduled on
 * JavaScriptJobScheduler. Both paths strip a leading shebang line and create a main job. execute
 * then waits for the result. executeAsync only schedules the job, merges the caller's handler with
 * the server error reporter, and can arm a server reply timeout. A ScriptCommandException from job
 * creation is logged and sent to the server, and the recorder is then reset. Engine timeouts come
 * from JavaScriptEngineStorage and are applied when the post-startup message arrives.
 */
package net.quaritor.mobicontrol.script;

import com.google.inject.Inject;

import java.util.concurrent.ExecutorService;

import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.Subscriber;
import net.quaritor.mobicontrol.messagebus.To;
import net.quaritor.mobicontrol.script.javascriptengine.JavaScriptEngineManager;
import net.quaritor.mobicontrol.script.javascriptengine.JavaScriptEngineSettings;
import net.quaritor.mobicontrol.script.javascriptengine.JavaScriptEngineStorage;
import net.quaritor.mobicontrol.script.javascriptengine.JavaScriptJob;
import net.quaritor.mobicontrol.script.javascriptengine.JavaScriptJobFactory;
import net.quaritor.mobicontrol.script.javascriptengine.JavaScriptJobScheduler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Subscriber
public class JavaScriptExecutor extends BaseScriptExecutor {

    private static final Logger LOGGER = LoggerFactory.getLogger(JavaScriptExecutor.class);
    public static final String JS_SHEBANG = "#!/usr/bin/env js";
    private final JavaScriptJobScheduler jobScheduler;
    private final JavaScriptEngineManager engine;
    private final DsMessageLogger dsMessageLogger;
    private final JavaScriptEngineStorage javaScriptEngineStorage;
    private final JavaScriptJobFactory jobFactory;
    private final ReportErrorToDsScriptResultHandler reportErrorToDsScriptResultHandler;

    @Inject
    public JavaScriptExecutor(
            JavaScriptJobScheduler jobScheduler,
            JavaScriptEngineManager engine,
            DsMessageLogger dsMessageLogger,
            JavaScriptEngineStorage javaScriptEngineStorage,
            JavaScriptJobFactory jobFactory,
            ReportErrorToDsScriptResultHandler reportErrorToDsScriptResultHandler) {
        this.jobScheduler = jobScheduler;
        this.engine = engine;
        this.dsMessageLogger = dsMessageLogger;
        this.javaScriptEngineStorage = javaScriptEngineStorage;
        this.jobFactory = jobFactory;
        this.reportErrorToDsScriptResultHandler = reportErrorToDsScriptResultHandler;
    }

    @Override
    public ScriptResult execute(String scriptText, ScriptExecutionOptions options) {
        return executeInternal(scriptText, options);
    }

    @Override
    public void executeAsync(String scriptText, ScriptExecutionOptions options) {
        try {
            // The async path always passes true for package installation, whatever
            // avoidPackageInstallation says.
            final JavaScriptJob main = createMainJob(
                    scriptText,
                    options.getSourceName(),
                    ScriptResultHandlerMerger.merge(
                            options.getScriptResultHandler(),
                            reportErrorToDsScriptResultHandler
                    ),
                    true
            );
            jobScheduler.schedule(main);
            // The reply timeout is tied to the scheduled job's scope and is armed only when the
            // server expects an answer.
            if (options.isServerWaitingForReply()) {
                jobScheduler.scheduleServerReplyTimeout(main.getScope());
            }
        } catch (ScriptCommandException e) {
            reportException(e);
        }
        // This runs as soon as the job is scheduled, not when it completes.
        onScriptFinished(options.getRecorder());
    }

    public boolean applyJavaScriptEngineSettings() {
        final JavaScriptEngineSettings jsSetting = javaScriptEngineStorage.get();

        final long scopeTimeoutMillis = jsSetting.getScopeTimeoutMillis();
        // Because && short-circuits, a failed job-timeout update skips both scope-timeout updates.
        // The result is true only when all three setters succeed.
        return engine.setJobTimeout(jsSetting.getJobTimeoutMillis())
                && engine.setScopeTimeout(scopeTimeoutMillis)
                && jobFactory.setScopeTimeout(scopeTimeoutMillis);
    }

    @Subscribe(@To("net.quaritor.mobicontrol.lifecycle.post_startup"))
    public void updateConfigrationOnPostStartup() {
        // The success flag is discarded here, so a failed update at startup goes unreported.
        applyJavaScriptEngineSettings();
    }

    // Removes the shebang line before the script is handed to the job factory
    private static String stripShebang(final String scriptText) throws ScriptCommandException {
        // Example: "#!/usr/bin/env js  \nrun()" becomes "run()". "#!/usr/bin/env jsx\n" throws on
        // 'x', and a shebang without any newline throws as well.
        if (scriptText.startsWith(JS_SHEBANG)) {
            int end = scriptText.indexOf('\n');
            if (end == -1)
                throw new ScriptCommandException("Shebang line must end in a newline");
            for (int i = JS_SHEBANG.length(); i < end; i++) {
                final char c = scriptText.charAt(i);
                if (!Character.isWhitespace(c))
                    throw new ScriptCommandException("Invalid character after shebang line: " + c);
            }
            return scriptText.substring(end + 1);
        } else {
            return scriptText;
        }
    }

    private void sendErrorMessageToDs(final String errorMessage) {
        dsMessageLogger.error(errorMessage);
    }

    public ExecutorService getExecutorService() {
        return jobScheduler.getExecutorService();
    }

    private ScriptResult executeInternal(final String scriptText, ScriptExecutionOptions options) {
        // This value is returned when job creation throws, because the scheduler is never reached.
        ScriptResult result = ScriptResult.NOT_EXECUTABLE;

        try {
            final JavaScriptJob job = createMainJob(
                    scriptText,
                    options.getSourceName(),
                    reportErrorToDsScriptResultHandler,
                    !options.isAvoidPackageInstallation()
            );
            // Blocks the caller until the scheduler delivers the job's result.
            result = jobScheduler.scheduleAndWait(job);
        } catch (ScriptCommandException e) {
            reportException(e);
        }
        onScriptFinished(options.getRecorder());
        return result;
    }

    private void reportException(final Exception e) {
        LOGGER.debug("Exception: ", e);
        sendErrorMessageToDs(e.getMessage());
    }

    private JavaScriptJob createMainJob(final String scriptText, final String sourceName, final ScriptResultHandler handler, final boolean installPackages)
            throws ScriptCommandException {
        final String scriptTextStripped = stripShebang(scriptText);
        return jobFactory.createMainJob(sourceName, scriptTextStripped, handler, installPackages);
    }
}
