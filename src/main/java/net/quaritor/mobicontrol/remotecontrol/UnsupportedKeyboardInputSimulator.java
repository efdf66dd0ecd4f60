/*
 * KeyboardInputSimulator for setups without key injection. Every method, getMaxKeyCode included,
 * throws UnsupportedOperationException, so callers must avoid it or catch the exception.
 */
package net.quaritor.mobicontrol.remotecontrol;

public class UnsupportedKeyboardInputSimulator implements KeyboardInputSimulator {


    @Override
    public void handleKeyboardEvent(SotiKeyboardEvent event) {
        throw new UnsupportedOperationException("keyboard event injection not supported");
    }

    @Override
    public void injectKeyCode(int keycode) {
        throw new UnsupportedOperationException("keyboard event injection not supported");
    }

    @Override
    public int getMaxKeyCode() {
        throw new UnsupportedOperationException("keyboard event injection not supported");
    }
}
