/*
 * Combines handlers into one that passes each result to every given handler in argument order;
 * with no handlers it does nothing.
 */
package net.quaritor.mobicontrol.script;

public final class ScriptResultHandlerMerger {
    public static ScriptResultHandler merge(final ScriptResultHandler... resultHandlers) {
        return scriptResult -> {
            for (ScriptResultHandler resultHandler : resultHandlers) {
                resultHandler.onScriptFinished(scriptResult);
            }
        };
    }

    private ScriptResultHandlerMerger() {
    }
}
