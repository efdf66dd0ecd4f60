/*
 * Declares queries for foreground activities; the two single-activity lookups are annotated
 * nullable, so they may return null.
 */
package net.quaritor.mobicontrol.appcontrol;

import java.util.Set;

import javax.annotation.Nullable;

public interface ForegroundComponent {
    @Nullable
    ComponentName getForegroundActivity();

    @Nullable
    ComponentName getForegroundActivitySinceTime(long t);

    Set<ComponentName> getForegroundActivities();

    boolean canGetForegroundActivities();
}
