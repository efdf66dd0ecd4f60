/*
 * Produces the argument list for a callback job that runs on timeout.
 */
package net.quaritor.mobicontrol.script.javascriptengine.callback;

import java.util.List;

public interface TimedOutCallbackArgumentEvaluator {
    List<JavaScriptCallbackArgument> evaluate();
}
