package net.quaritor.remotecontrol;

import java.io.IOException;

import net.quaritor.comm.misc.SotiDataBuffer;

/**
 * Remote control engine class.
 * 
 */
public abstract class RemoteControlEngine {

    /**
     * Start session.
     * @return result of the start
     */
    public abstract boolean start();

    /**
     * Stop session
     * @param force    Whether to force the stop
     */
    public abstract void stop(final boolean force);

    /**
     * Return running state
     * @return true if the engine is running, otherwise false
     */
    public abstract boolean isRunning();

    /**
     * Process incoming RC data
     * @param commDataBuffer   Incoming data stream
     * @throws IOException
     */
    public abstract void processRemoteControlData(final SotiDataBuffer commDataBuffer) throws IOException;

    /**
     * Process incoming RC commands
     * @param nCmd   Incoming command id
     * @param payload   Incoming data stream associated with command
     * @return  return code
     * @throws IOException
     */
    public abstract int processRemoteControlCommand(final int nCmd, final SotiDataBuffer payload) throws IOException;

}
