/*
 * Blocks and unblocks the status bar during lockdown, with no checked exceptions declared.
 */
package net.quaritor.mobicontrol.lockdown;

public interface LockdownStatusBarManager {

    void blockStatusBar();

    void unblockStatusBar();
}
