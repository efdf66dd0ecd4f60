/*
 * Shared ScriptResultHandler that ignores every result, for callers that must pass a handler but
 * need no callback.
 */
package net.quaritor.mobicontrol.script;

public final class NoopScriptResultHandler implements ScriptResultHandler {

    public static final ScriptResultHandler INSTANCE = new NoopScriptResultHandler();

    private NoopScriptResultHandler() {
        // private c-tor
    }

    @Override
    public void onScriptFinished(ScriptResult scriptResult) {
        // no-op implementation
    }
}
