/*
 * Combines every injected NetworkFilter. The current network is allowed only when every filter
 * allows it, and an agent-wipe message makes each filter wipe itself.
 */
package net.quaritor.mobicontrol.network;

import com.google.inject.Inject;

import java.util.Set;

import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.Subscriber;
import net.quaritor.mobicontrol.messagebus.To;

@Subscriber
public class NetworkFilterManager {

    private final Set<NetworkFilter> networkFilters;

    /**
     * If Guice supplies an empty set, isCurrentNetworkAllowed returns true.
     */
    @Inject
    NetworkFilterManager(Set<NetworkFilter> networkFilters) {
        this.networkFilters = networkFilters;
    }

    public boolean isCurrentNetworkAllowed() {
        for (NetworkFilter networkFilter : networkFilters) {
            // Returns at the first filter that rejects the network, so later filters are not
            // asked.
            if (!networkFilter.isCurrentNetworkAllowed()) {
                return false;
            }
        }
        return true;
    }

    @Subscribe(@To("net.quaritor.mobicontrol.agentWipe"))
    public void clearNetworkFilterStorage() {
        for (NetworkFilter networkFilter : networkFilters) {
            networkFilter.wipe();
        }
    }
}
