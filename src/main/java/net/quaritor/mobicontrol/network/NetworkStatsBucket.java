/*
 * Immutable record of one network-usage bucket. It holds who used the traffic (uid, tag, state),
 * under which conditions (default network, metered, roaming), the time span, and the bytes and
 * packets received and sent. asObjectArray flattens it for callers that read values by position.
 */
package net.quaritor.mobicontrol.network;

/**
 * The class used to collect network usage statistics data.
 * <p>
 * See <a href="https://developer.android.com/reference/android/app/usage/NetworkStats.html">NetworkStats</a> for details.
 */
public class NetworkStatsBucket {

    private final int mUid;
    private final int mTag;
    private final int mState;
    private final int mDefaultNetworkStatus;
    private final int mMetered;
    private final int mRoaming;
    private final long mBeginTimeStamp;
    private final long mEndTimeStamp;
    private final long mRxBytes;
    private final long mRxPackets;
    private final long mTxBytes;
    private final long mTxPackets;

    /**
     * Each value is stored exactly as given, with no range checks.
     */
    public NetworkStatsBucket(int uid, int tag, int state, int defaultNetworkStatus, int metered, int roaming, long beginTimeStamp,
            long endTimeStamp, long rxBytes, long rxPackets, long txBytes, long txPackets) {
        this.mUid = uid;
        this.mTag = tag;
        this.mState = state;
        this.mDefaultNetworkStatus = defaultNetworkStatus;
        this.mMetered = metered;
        this.mRoaming = roaming;
        this.mBeginTimeStamp = beginTimeStamp;
        this.mEndTimeStamp = endTimeStamp;
        this.mRxBytes = rxBytes;
        this.mRxPackets = rxPackets;
        this.mTxBytes = txBytes;
        this.mTxPackets = txPackets;
    }

    /**
     * @return Returns data usage statistics data as an array of objects
     */
    public Object[] asObjectArray() {
        // The 12 elements follow the constructor's parameter order, from uid first to txPackets
        // last. int fields box to Integer and long fields to Long, so readers must cast each
        // element by its position.
        return new Object[] { mUid,
                mTag,
                mState,
                mDefaultNetworkStatus,
                mMetered,
                mRoaming,
                mBeginTimeStamp,
                mEndTimeStamp,
                mRxBytes,
                mRxPackets,
                mTxBytes,
                mTxPackets, };
    }

}
