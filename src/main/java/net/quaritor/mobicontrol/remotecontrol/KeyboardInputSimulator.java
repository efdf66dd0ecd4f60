/*
 * Contract for injecting keyboard events and raw key codes, plus a method returning a maximum key
 * code.
 */
package net.quaritor.mobicontrol.remotecontrol;

public interface KeyboardInputSimulator {

    void handleKeyboardEvent(SotiKeyboardEvent event);

    void injectKeyCode(int keyCode);

    int getMaxKeyCode();
}
