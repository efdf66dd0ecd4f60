/*
 * Closes a Screen by handing its finish call to a UiRunner instead of calling it directly.
 */
package net.quaritor.mobicontrol.common;

import net.quaritor.mobicontrol.util.UiRunner;

public class LifecycleHandler {

    private final Screen screen;
    private final UiRunner uiRunner;

    public LifecycleHandler(Screen screen, UiRunner uiRunner) {
        this.screen = screen;
        this.uiRunner = uiRunner;
    }

    public void finish() {
        uiRunner.run(screen::finish);
    }
}
