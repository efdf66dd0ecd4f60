/*
 * Contract for a full device snapshot: build the key/value set, write it or the installed packages
 * into a data buffer, and reset it.
 */
package net.quaritor.mobicontrol.snapshot;

import java.io.IOException;

import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.util.KeyValueString;

public interface Snapshot extends UpdatableSnapshot {
    /**
     * Fill {@link KeyValueString} by snapshot items
     *
     * @return {@link KeyValueString}
     */
    KeyValueString getSystemSnapshot();

    void serialize(final SotiDataBuffer dataBuffer) throws IOException;

    void serializeInstalledPackages(SotiDataBuffer dataBuffer) throws IOException;

    /**
     * The onUpdate flag is passed to implementations, whose meaning for it is not defined here.
     */
    void clear(final boolean onUpdate);
}
