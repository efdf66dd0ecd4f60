package net.quaritor.mobicontrol.network;

import net.quaritor.mobicontrol.MobiControlException;

/**
 * Exception which is thrown on any errors inside the network-stats-feature
 */
public class NetworkStatsException extends MobiControlException {
    /**
     * Fixed version so serialized instances stay compatible while the fields are unchanged.
     */
    private static final long serialVersionUID = 1L;

    public NetworkStatsException(String message) {
        super(message);
    }

    public NetworkStatsException(Exception nested) {
        super(nested);
    }
}
