/*
 * Marker interface for the values passed to a callback as arguments.
 */
package net.quaritor.mobicontrol.script.javascriptengine.callback;

public interface JavaScriptCallbackArgument {
}
