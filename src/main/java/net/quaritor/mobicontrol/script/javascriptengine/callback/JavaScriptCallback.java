/*
 * Base for a callback that script code can invoke with a source name and arguments. It carries a
 * fixed invocation timeout that is set at construction.
 */
package net.quaritor.mobicontrol.script.javascriptengine.callback;

public abstract class JavaScriptCallback {
    private final long invocationTimeoutMillis;

    public JavaScriptCallback(long invocationTimeoutMillis) {
        this.invocationTimeoutMillis = invocationTimeoutMillis;
    }

    public long getInvocationTimeoutMillis() {
        return invocationTimeoutMillis;
    }

    public abstract Object invoke(String sourceName, Object... arguments);
}
