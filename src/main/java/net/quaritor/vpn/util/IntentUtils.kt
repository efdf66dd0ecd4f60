/*
 * Renders an Intent's action, component and extras as indented multi-line text for logs. Nested
 * Bundles are expanded recursively, each level indented further.
 */
package net.quaritor.vpn.util

import android.content.Intent
import android.os.Bundle

/**
 * Returns null rather than text when there is no intent.
 */
fun dumpIntent(intent: Intent?): String? {
    if (intent != null) {
        val sb = StringBuilder()
        sb.append("   action: " + intent.action + "\n")
        sb.append("   component.packageName: " + (if (intent.component != null) intent.component?.packageName else null) + '\n')
        sb.append("   component.className: " + (if (intent.component != null) intent.component?.className else null) + '\n')
        val bundle = intent.extras
        if (bundle != null) {
            // The extras section is left out entirely when the intent has none.
            sb.append("   extras:\n" + dumpBundle(bundle, "   ", "      "))
        }
        return sb.toString()
    }
    return null
}

fun dumpBundle(bundle: Bundle?): String {
    return dumpBundle(bundle, "   ", "      ")
}

@Suppress("DEPRECATION")
fun dumpBundle(bundle: Bundle?, lineTab: String, tabs: String): String {
    // A null bundle yields a marker string instead of empty output.
    if (bundle == null) return "extras is null"
    val sb = StringBuilder()
    for (key in bundle.keySet()) {
        // The untyped Bundle getter is deprecated, which the Suppress above covers; a null value
        // prints as "null".
        val value = bundle[key]
        if (value is Bundle) {
            // Each nested level adds lineTab to tabs: with "   " and "      ", keys of a nested
            // bundle start at nine spaces.
            sb.append(tabs + key + " (extras)=\n" + dumpBundle(value, lineTab, tabs + lineTab))
        } else {
            sb.append(tabs + key + " = " + value + "\n")
        }
    }
    return sb.toString()
}
