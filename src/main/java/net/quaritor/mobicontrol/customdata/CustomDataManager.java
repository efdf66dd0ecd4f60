package net.quaritor.mobicontrol.customdata;

import java.util.List;

/**
 * Manager for agent custom data.
 */
public interface CustomDataManager {

    /**
     * Returns the custom data from the URI, defined by the unique name.
     * @param name the custom data name
     * @param uri the custom data URI  (not encoded yet, raw value)
     * @return item that can be null if it's unavailable (unable to parse and retrieve).
     */
    CustomData readFromUri(String name, String uri);

    /**
     * Returns all the custom data known to the agent at time of request.
     * @return all custom data
     */
    List<CustomData> readAll();

    /**
     * Returns all the custom data known to the agent at time of request but without problem reporting to server.
     * @return all custom data
     */
    List<CustomData> readAllWithoutReportingErrors();
}
