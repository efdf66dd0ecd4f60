/*
 * Mutable holder for one keyboard event aimed at a fixed display. The display id is set at
 * construction, while key code, extra key and keyboard state are filled in by deserialize or by
 * the setters.
 */
package net.quaritor.mobicontrol.remotecontrol;

import net.quaritor.mobicontrol.util.ArrayUtils;

public class SotiKeyboardEvent {
    private final int displayId;
    private int keyCode;
    private int extraKey;
    private int keyboardState;

    public SotiKeyboardEvent(int displayId) {
        this.displayId = displayId;
    }

    /**
     * Reads the key code from data at offset 0 and the extra key at offset 2 with
     * ArrayUtils.getU16, stores keyboardState as given, and returns this instance so creation and
     * decoding can be chained.
     */
    public SotiKeyboardEvent deserialize(int keyboardState, byte[] data) {
        setKeyCode(ArrayUtils.getU16(data, 0, false));
        setExtraKey(ArrayUtils.getU16(data, 2, false));
        setKeyboardState(keyboardState);
        return this;
    }

    public int getKeyCode() {
        return keyCode;
    }

    public void setKeyCode(int keyCode) {
        this.keyCode = keyCode;
    }

    public int getExtraKey() {
        return extraKey;
    }

    public void setExtraKey(int extraKey) {
        this.extraKey = extraKey;
    }

    public int getKeyboardState() {
        return keyboardState;
    }

    public void setKeyboardState(int keyboardState) {
        this.keyboardState = keyboardState;
    }

    public int getDisplayId() {
        return displayId;
    }
}
