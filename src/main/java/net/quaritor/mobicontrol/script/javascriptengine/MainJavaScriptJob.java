package net.quaritor.mobicontrol.script.javascriptengine;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

/**
 * The job that evaluates a whole script in a fresh global object. It runs inside the context that
 * the engine manager entered on the evaluating thread.
 */
public class MainJavaScriptJob extends JavaScriptJob {
    private final String script;

    public MainJavaScriptJob(final JavaScriptJobContext jobContext, final String script) {
        super(jobContext);
        this.script = script;
    }

    @Override
    public Object evaluate() {
        final Context context = Context.getCurrentContext();
        final Scriptable global = context.initSafeStandardObjects();
        return context.evaluateString(global, script, getSourceName(), 1, null);
    }
}
