package net.quaritor.mobicontrol.network;

import java.util.List;

/**
 * Provides access to network usage history and statistics. Usage data is collected in discrete bins of time called 'Buckets'.
 * See {@link #querySummary} and {@link #queryDetails}.
 */

public interface NetworkStatsManager {

    /**
     * Query network usage details.
     *
     * @param networkType See {@link android.net.ConnectivityManager}.
     * @param startTime Start of period to query, as defined by {@link System#currentTimeMillis()}.
     * @param endTime End of period to query, as defined by {@link System#currentTimeMillis()}.
     * @return Network usage by each uid based on passed parameters (networkType, startTime and endTime)
     * @throws NetworkStatsException
     */
    public List<NetworkStatsBucket> queryDetails(int networkType, long startTime, long endTime) throws NetworkStatsException;

    /**
     * Query network usage details per UID.
     *
     * @param networkType See {@link android.net.ConnectivityManager}.
     * @param startTime Start of period to query, as defined by {@link System#currentTimeMillis()}.
     * @param endTime End of period to query, as defined by {@link System#currentTimeMillis()}.
     * @param uid UID of app
     * @return Network usage by uid based on passed parameters (networkType, uid, startTime and endTime)
     * @throws NetworkStatsException
     */
    public List<NetworkStatsBucket> queryDetailsForUid(int networkType, long startTime, long endTime, int uid) throws NetworkStatsException;

    /**
     * Query network usage details per UID and tag value.
     *
     * @param networkType See {@link android.net.ConnectivityManager}.
     * @param startTime Start of period to query, as defined by {@link System#currentTimeMillis()}.
     * @param endTime End of period to query, as defined by {@link System#currentTimeMillis()}.
     * @param uid UID of app
     * @param tag TAG of app
     * @return Network usage by tag and uid based on passed parameters (networkType, uid, tag, startTime and endTime)
     * @throws NetworkStatsException
     */
    public List<NetworkStatsBucket> queryDetailsForUidTag(int networkType, long startTime, long endTime, int uid, int tag) throws NetworkStatsException;

    /**
     * Query network usage details per UID, tag value and state.
     *
     * @param networkType See {@link android.net.ConnectivityManager}.
     * @param startTime Start of period to query, as defined by {@link System#currentTimeMillis()}.
     * @param endTime End of period to query, as defined by {@link System#currentTimeMillis()}.
     * @param uid UID of app
     * @param tag TAG of app
     * @param state Usage state to query
     * @return Network usage by uid, tag and state based on passed parameters
     * @throws NetworkStatsException
     */
    public List<NetworkStatsBucket> queryDetailsForUidTagState(int networkType, long startTime, long endTime, int uid, int tag, int state)
            throws NetworkStatsException;

    /**
     * Query network usage summary details.
     *
     * @param networkType See {@link android.net.ConnectivityManager}.
     * @param startTime Start of period to query, as defined by {@link System#currentTimeMillis()}.
     * @param endTime End of period to query, as defined by {@link System#currentTimeMillis()}.
     * @return Network usage summary based on passed parameters (networkType, startTime and endTime)
     * @throws NetworkStatsException
     */
    public List<NetworkStatsBucket> querySummary(int networkType, long startTime, long endTime) throws NetworkStatsException;

    /**
     * Query network usage summary details for device.
     *
     * @param networkType See {@link android.net.ConnectivityManager}.
     * @param startTime Start of period to query, as defined by {@link System#currentTimeMillis()}.
     * @param endTime End of period to query, as defined by {@link System#currentTimeMillis()}.
     * @return Network usage summary for device based on passed parameters (networkType, startTime and endTime)
     * @throws NetworkStatsException
     */
    public NetworkStatsBucket querySummaryForDevice(int networkType, long startTime, long endTime) throws NetworkStatsException;

    /**
     * Query network usage summary details for user.
     *
     * @param networkType See {@link android.net.ConnectivityManager}.
     * @param startTime Start of period to query, as defined by {@link System#currentTimeMillis()}.
     * @param endTime End of period to query, as defined by {@link System#currentTimeMillis()}.
     * @return Network usage summary for user based on passed parameters (networkType, startTime and endTime)
     * @throws NetworkStatsException
     */
    public NetworkStatsBucket querySummaryForUser(int networkType, long startTime, long endTime) throws NetworkStatsException;

}
