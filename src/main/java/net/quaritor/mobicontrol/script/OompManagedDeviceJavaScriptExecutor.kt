/*
 * Wraps the base JavaScript executor so that both synchronous and asynchronous runs strip the
 * "insideagent " prefix from the script text before delegating. The options are passed through
 * untouched. No state is kept between calls, and the stripping only adds a debug log entry.
 */
package net.quaritor.mobicontrol.script

import com.google.inject.Inject
import net.quaritor.mobicontrol.script.javascriptengine.JavaScriptEngineManager
import net.quaritor.mobicontrol.script.javascriptengine.JavaScriptEngineStorage
import net.quaritor.mobicontrol.script.javascriptengine.JavaScriptJobFactory
import net.quaritor.mobicontrol.script.javascriptengine.JavaScriptJobScheduler
import org.slf4j.LoggerFactory

/**
 * Executes scripts on Oomp managed devices.
 * Scripts starting with the inside-agent prefix have every occurrence of that prefix removed before execution.
 */
class OompManagedDeviceJavaScriptExecutor @Inject constructor(
        jobScheduler: JavaScriptJobScheduler,
        engine: JavaScriptEngineManager,
        dsMessageLogger: DsMessageLogger,
        javaScriptEngineStorage: JavaScriptEngineStorage,
        jobFactory: JavaScriptJobFactory,
        reportErrorToDsScriptResultHandler: ReportErrorToDsScriptResultHandler) :
        JavaScriptExecutor(jobScheduler, engine, dsMessageLogger, javaScriptEngineStorage, jobFactory, reportErrorToDsScriptResultHandler) {

    companion object {
        private val LOGGER = LoggerFactory.getLogger(OompManagedDeviceJavaScriptExecutor::class.java)
    }

    /**
     * Both entry points clean the script the same way, so the superclass receives the same text
     * whether the run is synchronous or asynchronous.
     */
    override fun execute(script: String, options: ScriptExecutionOptions): ScriptResult {
        return super.execute(removeInsideAgentPrefixes(script), options)
    }

    override fun executeAsync(script: String, options: ScriptExecutionOptions) {
        super.executeAsync(removeInsideAgentPrefixes(script), options)
    }

    private fun removeInsideAgentPrefixes(script: String): String {
        // Only a script whose first characters are the prefix is rewritten, and then every
        // occurrence anywhere is removed. For example, "insideagent a\ninsideagent b" becomes
        // "a\nb", while a script that starts with "a" keeps all its prefixes.
        return if (script.startsWith("insideagent ")) {
            script.replace("insideagent ", "", false).also {
                LOGGER.debug("Removed {} prefix from each line of [{}] script", "insideagent ", script)
            }
        } else {
            script
        }
    }
}
