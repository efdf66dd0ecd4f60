/*
 * Contract for enabling and disabling the system UI.
 */
package net.quaritor.mobicontrol.lockdown;

public interface SystemUiManager {
    void enableSystemUi();

    void disableSystemUi();
}
