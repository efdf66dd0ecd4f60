/*
 * Describes a password quality by a system number, a settings number, a name, and a display string
 * that depends on a count.
 */
package net.quaritor.mobicontrol.auth;

import net.quaritor.mobicontrol.strings.StringRetriever;

public interface PasswordQuality {

    int getSystemQuality();

    String getName();

    String toDisplayString(StringRetriever stringRetriever, int count);

    int getSettingsQuality();
}
