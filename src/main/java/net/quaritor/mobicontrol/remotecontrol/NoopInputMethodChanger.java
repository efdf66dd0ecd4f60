/*
 * InputMethodChanger that ignores every request: setInputMethod only logs a warning and leaves the
 * input method as it was.
 */
package net.quaritor.mobicontrol.remotecontrol;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NoopInputMethodChanger implements InputMethodChanger {
    private static final Logger LOGGER = LoggerFactory.getLogger(NoopInputMethodChanger.class);

    @Override
    public void setInputMethod(String imeId) {
        LOGGER.warn("Switching input methods not supported");
    }
}
