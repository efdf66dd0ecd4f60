package net.quaritor.mobicontrol.logging;

import org.slf4j.Marker;
import org.slf4j.MarkerFactory;

/**
 * MobiControl specific markers
 */
public final class Markers {
    /**
     * The name and the marker go together: the marker is looked up by this name, and a lookup with
     * the same name gives the same marker.
     */
    public static final String PROVISIONING_STRING = "provisioning";
    public static final Marker PROVISIONING = MarkerFactory.getMarker(PROVISIONING_STRING);

    private Markers() {
    }
}
