/*
 * Holds one geofence enter or exit event with its time, fence id, coordinates and time zone, and
 * turns it into a CommNotifyMsg for the server. fromLocationAndRule stamps the current time and
 * the default time zone and picks the event from the rule. The storage class rebuilds instances
 * from database rows through the package-private constructor. toNotifyMsg writes the time as a
 * Windows FILETIME count.
 */
package net.quaritor.mobicontrol.geofence;

import java.text.DecimalFormat;
import java.util.TimeZone;

import net.quaritor.comm.CommNotifyMsg;
import net.quaritor.comm.McEvent;
import net.quaritor.comm.NotifyType;
import net.quaritor.mobicontrol.util.Assert;

/**
 * Immutable class holding a geofence alert event data.
 */
@SuppressWarnings("PMD.LawOfDemeter")
public class GeofenceAlert {

    private final long time;
    private final McEvent event;
    private final int fenceId;
    private final double latitude;
    private final double longitude;
    private final String timeZone;

    /**
     * Converts milliseconds into 100-nanosecond FILETIME units.
     */
    public static final double TEN_K = 10000.0;

    public static final String STD_NOTIFICATION = "Standard Notification Message";
    public static final String FENCE_ID_KEY = "fenceId";
    public static final String LATITUDE_KEY = "latitude";
    public static final String LONGITUDE_KEY = "longitude";
    public static final String TIME_KEY = "time";
    public static final String TIME_ZONE_KEY = "TZ";
    public static final String SEVERITY_KEY = "type";
    private static final String DOUBLE_STRING_FORMAT = "#";
    /**
     * The "#" pattern prints a whole number with no fraction digits and no grouping. DecimalFormat
     * is not thread-safe, which is why the method that uses this shared instance is synchronized.
     */
    private static final DecimalFormat DECIMAL_FORMATTER = new DecimalFormat(DOUBLE_STRING_FORMAT);

    GeofenceAlert(long time, McEvent event, int fenceId, double latitude, double longitude, String timeZone) {
        this.time = time;
        this.event = event;
        this.fenceId = fenceId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.timeZone = timeZone;
    }

    public static GeofenceAlert fromLocationAndRule(Geolocation location, GeofenceRule rule) {
        Assert.notNull(location, "location parameter can't be null.");
        Assert.notNull(rule, "rule parameter can't be null.");

        // An exit rule yields EXITED_GEOFENCE; every other rule yields ENTERED_GEOFENCE.
        McEvent event = rule.isEventOnExit() ? McEvent.EXITED_GEOFENCE : McEvent.ENTERED_GEOFENCE;

        return new GeofenceAlert(System.currentTimeMillis(),
                event,
                rule.getFenceId(),
                location.getLatitude(),
                location.getLongitude(),
                TimeZone.getDefault().getID());
    }

    public long getTime() {
        return time;
    }

    public McEvent getEvent() {
        return event;
    }

    public int getFenceId() {
        return fenceId;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public CommNotifyMsg toNotifyMsg(String deviceId) {
        // deviceId may be null; it is passed into the message unchanged.
        CommNotifyMsg commNotifyMsg = new CommNotifyMsg(GeofenceAlert.STD_NOTIFICATION, deviceId, getEvent(), NotifyType.GEOFENCE_LOG);

        commNotifyMsg.getConfig().addString(GeofenceAlert.TIME_KEY, convertJavaMillisTimeToWin32FileTimeString(getTime()));
        // The "type" entry is always sent as "0".
        commNotifyMsg.getConfig().addString(GeofenceAlert.SEVERITY_KEY, "0");
        commNotifyMsg.getConfig().addInt(GeofenceAlert.FENCE_ID_KEY, getFenceId());
        commNotifyMsg.getConfig().addKey(GeofenceAlert.LATITUDE_KEY, getLatitude());
        commNotifyMsg.getConfig().addKey(GeofenceAlert.LONGITUDE_KEY, getLongitude());
        commNotifyMsg.getConfig().addString(GeofenceAlert.TIME_ZONE_KEY, getTimeZone());

        return commNotifyMsg;
    }

    private static synchronized String convertJavaMillisTimeToWin32FileTimeString(long time) {
        // Shifts the Java epoch back to 1601 and scales to 100 ns ticks. For example, time 0 gives
        // (0 + 11644473600000) * 10000 = 116444736000000000.
        return DECIMAL_FORMATTER.format((time + (double) GeofenceConstants.FILETIME_EPOCH_DIFF) * TEN_K);
    }

    @Override
    @SuppressWarnings("PMD.AvoidUsingConcatenationsForStringObjects")
    public String toString() {
        return "GeofenceAlert{" +
                "time='" + time + '\'' +
                ", fenceId='" + fenceId + '\'' +
                ", event='" + event + '\'' +
                ", latitude='" + latitude + '\'' +
                ", longitude='" + longitude + '\'' +
                ", TZ='" + timeZone + '\'' +
                '}';
    }
}
