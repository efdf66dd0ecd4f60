/*
 * Immutable pairing of a source name and the JavaScriptScope a job belongs to; jobs read both from
 * it, and the scope supplies each job's id.
 */
package net.quaritor.mobicontrol.script.javascriptengine;

/**
 * Holds info relating to a JavaScriptJob (source, scope, etc.).
 */
public class JavaScriptJobContext {
    private final String sourceName;
    private final JavaScriptScope scope;

    public JavaScriptJobContext(String sourceName, JavaScriptScope scope) {
        this.sourceName = sourceName;
        this.scope = scope;
    }

    public String getSourceName() {
        return sourceName;
    }

    public JavaScriptScope getScope() {
        return scope;
    }
}
