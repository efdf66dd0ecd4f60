/*
 * Something that can be told to finish, used by LifecycleHandler.
 */
package net.quaritor.mobicontrol.common;

public interface Screen {
    void finish();
}
