/*
 * Mutable holder for the list of out-of-contact actions, which the processor walks by index.
 */
package net.quaritor.mobicontrol.outofcontact;

import java.util.ArrayList;
import java.util.List;

/**
 * The out-of-contact actions, in the order they were read from storage.
 */
public class OutOfContactPolicy {
    private List<EventConfiguration> eventConfigurations = new ArrayList<>();

    public List<EventConfiguration> getEventConfigurations() {
        return eventConfigurations;
    }

    /**
     * Keeps the given list itself rather than a copy.
     */
    public void setEventConfigurations(final List<EventConfiguration> eventConfigurations) {
        this.eventConfigurations = eventConfigurations;
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside the list.
     */
    public String getScriptFileName(final int index) {
        return eventConfigurations.get(index).getScriptFileName();
    }
}
