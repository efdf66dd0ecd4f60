/*
 * Reports that no plugin version is known by always returning an absent Optional, and keeps no
 * state.
 */
package net.quaritor.mobicontrol.configuration;

import com.google.common.base.Optional;

import net.quaritor.mobicontrol.version.Version;

public class NoOpMdmPluginInfoManager implements MdmPluginInfoManager {

    @Override
    public Optional<Version> getPluginVersion() {
        return Optional.absent();
    }
}
