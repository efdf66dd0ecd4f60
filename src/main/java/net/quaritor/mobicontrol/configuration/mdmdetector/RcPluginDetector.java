package net.quaritor.mobicontrol.configuration.mdmdetector;

/**
 * Implement to provide different rc plugin detection methods.
 */
public interface RcPluginDetector {

    boolean isRcPluginInstalled();

    /**
     * Separate query for an RC plugin that also supports video streaming.
     */
    boolean isRcPluginWithVideoStreamingSupportInstalled();
}
