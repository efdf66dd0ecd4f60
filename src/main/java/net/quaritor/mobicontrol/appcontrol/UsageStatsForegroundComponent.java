/*
 * Finds the foreground activity by replaying the usage events of a recent time window. Each
 * resumed activity becomes the candidate, and a pause of that same activity clears it. The result
 * is therefore the last activity resumed and not paused since, or null. The calls without a time
 * look back one minute, and the set form holds at most that one activity.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;

import com.google.inject.Inject;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;

/**
 * The activity in front, read from the usage events (the agent needs the usage-stats app op): the last activity
 * resumed in the time looked at.
 */
public class UsageStatsForegroundComponent implements ForegroundComponent {
    /**
     * One minute back. An activity resumed before the window, with no events since, yields no
     * foreground activity.
     */
    private static final long DEFAULT_WINDOW_MILLIS = TimeUnit.MINUTES.toMillis(1L);

    private final UsageStatsManager usageStatsManager;

    @Inject
    public UsageStatsForegroundComponent(final Context context) {
        usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
    }

    @Nullable
    @Override
    public ComponentName getForegroundActivity() {
        return getForegroundActivitySinceTime(System.currentTimeMillis() - DEFAULT_WINDOW_MILLIS);
    }

    @Nullable
    @Override
    public ComponentName getForegroundActivitySinceTime(final long t) {
        ComponentName last = null;
        final UsageEvents events = usageStatsManager.queryEvents(t, System.currentTimeMillis());
        // One Event object is reused for every read, because getNextEvent fills the instance it is
        // given.
        final UsageEvents.Event event = new UsageEvents.Event();
        while (events != null && events.hasNextEvent()) {
            events.getNextEvent(event);
            if (event.getEventType() == UsageEvents.Event.ACTIVITY_RESUMED) {
                last = new ComponentName(event.getPackageName(), event.getClassName());
            } else if (event.getEventType() == UsageEvents.Event.ACTIVITY_PAUSED
                    && new ComponentName(event.getPackageName(), event.getClassName()).equals(last)) {
                // A pause only clears the candidate if it is the same component. For example,
                // resume A, resume B, pause A leaves B.
                last = null;
            }
        }
        return last;
    }

    @Override
    public Set<ComponentName> getForegroundActivities() {
        final Set<ComponentName> activities = new HashSet<>();
        final ComponentName activity = getForegroundActivity();
        if (activity != null) {
            activities.add(activity);
        }
        return activities;
    }

    @Override
    public boolean canGetForegroundActivities() {
        return usageStatsManager != null;
    }
}
