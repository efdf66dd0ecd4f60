package net.quaritor.mobicontrol.timesync;

import com.google.common.base.Optional;

import java.util.Arrays;
import java.util.TimeZone;

/**
 * Time zone look-ups that tell an unknown id apart from GMT.
 */
public final class TimeZoneUtils {
    private TimeZoneUtils() {
    }

    /**
     * The zone with this id, or absent when the id is empty or not known.
     */
    public static Optional<TimeZone> getTimeZone(final String id) {
        if (id == null || id.isEmpty() || !Arrays.asList(TimeZone.getAvailableIDs()).contains(id)) {
            return Optional.absent();
        }
        return Optional.of(TimeZone.getTimeZone(id));
    }
}
