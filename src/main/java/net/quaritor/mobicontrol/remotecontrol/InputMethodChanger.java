/*
 * Contract for switching the device to the input method named by imeId.
 */
package net.quaritor.mobicontrol.remotecontrol;

public interface InputMethodChanger {
    void setInputMethod(String imeId);
}
