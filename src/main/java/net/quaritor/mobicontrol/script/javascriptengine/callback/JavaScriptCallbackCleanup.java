/*
 * Single-method hook that releases resources tied to a registered callback.
 */
package net.quaritor.mobicontrol.script.javascriptengine.callback;

public interface JavaScriptCallbackCleanup {
    void cleanup();
}
