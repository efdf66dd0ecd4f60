/*
 * Maps each interface kind to an int through toDsValue; isCellular is true only for CELLULAR_LOCAL
 * and CELLULAR_ROAMING.
 */
package net.quaritor.mobicontrol.datacollection.item.traffic.helpers;

public enum NetworkInterfaceType {
    WIFI(32),
    CELLULAR_LOCAL(1048576),
    CELLULAR_ROAMING(1073741824),
    ETHERNET(16),
    UNKNOWN(0),
    /**
     * Shares CELLULAR_LOCAL's value, so toDsValue cannot tell the two apart.
     */
    TEST(1048576);

    private final int val;

    NetworkInterfaceType(final int val) {
        this.val = val;
    }

    public int toDsValue() { return val; }

    public boolean isCellular(){
        return this == CELLULAR_LOCAL || this==CELLULAR_ROAMING;
    }
}
