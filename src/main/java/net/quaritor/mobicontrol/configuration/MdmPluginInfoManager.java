package net.quaritor.mobicontrol.configuration;

import com.google.common.base.Optional;

import net.quaritor.mobicontrol.version.Version;

/**
 * Gives information about mdm plugin
 */
public interface MdmPluginInfoManager {

    /**
     * Gets mdm plugin product version
     *
     * @return
     *     - plugin product version, if available.
     */
    Optional<Version> getPluginVersion();
}
