package net.quaritor.mobicontrol.snapshot;

import com.google.gson.JsonObject;

/**
 * This interface provides standard way to convert snapshot into JSON object .
 */
public interface JsonReadySnapshot extends UpdatableSnapshot {

    /**
     * Convert object into {@code JsonObject}
     * @return converted {@code JsonObject}
     */
	JsonObject toJsonObject();
}
