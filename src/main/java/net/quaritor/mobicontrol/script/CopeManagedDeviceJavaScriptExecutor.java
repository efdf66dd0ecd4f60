/*
 * Makes the JavaScript executor hand scripts to CopeManagedDeviceProfileService instead of running
 * them through the inherited job machinery. The superclass dependencies are passed through
 * unchanged. Both paths go through forwardScriptToProxy, which maps a ScriptCommandException to
 * ABORTED and success to OK. The async variant runs on the calling thread and then passes the
 * result to the options' handler.
 */
package net.quaritor.mobicontrol.script;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.cope.CopeManagedDeviceProfileService;
import net.quaritor.mobicontrol.script.javascriptengine.JavaScriptEngineManager;
import net.quaritor.mobicontrol.script.javascriptengine.JavaScriptEngineStorage;
import net.quaritor.mobicontrol.script.javascriptengine.JavaScriptJobFactory;
import net.quaritor.mobicontrol.script.javascriptengine.JavaScriptJobScheduler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Just forwards the script to the cope managed device profile service.
 */
public class CopeManagedDeviceJavaScriptExecutor extends JavaScriptExecutor {
    private static final Logger LOGGER = LoggerFactory.getLogger(CopeManagedDeviceJavaScriptExecutor.class);
    private static final String FAILED_TO_EXECUTE_JAVASCRIPT_ON_PO_AGENT = "Failed to execute javascript on PO agent. ";

    private final CopeManagedDeviceProfileService profileService;

    @Inject
    CopeManagedDeviceJavaScriptExecutor(
            JavaScriptJobScheduler jobScheduler,
            JavaScriptEngineManager engine,
            DsMessageLogger dsMessageLogger,
            JavaScriptEngineStorage javaScriptEngineStorage,
            JavaScriptJobFactory jobFactory,
            ReportErrorToDsScriptResultHandler reportErrorToDsScriptResultHandler,
            CopeManagedDeviceProfileService profileService) {
        super(
                jobScheduler,
                engine,
                dsMessageLogger,
                javaScriptEngineStorage,
                jobFactory,
                reportErrorToDsScriptResultHandler);
        this.profileService = profileService;
    }

    @Override
    public ScriptResult execute(String scriptText, ScriptExecutionOptions options) {
        // Only the synchronous path checks this flag; in that case it returns NOT_EXECUTABLE
        // without forwarding anything.
        if (options.isAvoidPackageInstallation()) {
            LOGGER.warn("This should not have been called on COPE managed device agent.");
            return ScriptResult.NOT_EXECUTABLE;
        }
        return forwardScriptToProxy(scriptText);
    }

    @Override
    public void executeAsync(String scriptText, ScriptExecutionOptions options) {
        final ScriptResult result = forwardScriptToProxy(scriptText);
        // The handler from the options is called directly; it is not merged with the server error
        // reporter that the superclass's async path adds.
        options.getScriptResultHandler().onScriptFinished(result);
    }

    private ScriptResult forwardScriptToProxy(String scriptText) {
        try {
            profileService.executeJavaScript(scriptText);
            LOGGER.debug("Script forwarded to PO.");
        } catch (ScriptCommandException e) {
            LOGGER.error(FAILED_TO_EXECUTE_JAVASCRIPT_ON_PO_AGENT, e);
            // OK below means only that executeJavaScript returned without throwing, not that the
            // script has finished running.
            return ScriptResult.ABORTED;
        }
        return ScriptResult.OK;
    }
}
