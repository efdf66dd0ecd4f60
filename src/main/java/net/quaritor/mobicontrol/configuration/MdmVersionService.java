package net.quaritor.mobicontrol.configuration;

import com.google.common.base.Optional;

/**
 * Implementations return an absent Optional when no MDM version can be reported.
 */
public interface MdmVersionService {
    /**
     * Provides information about MDM version
     *
     * @return MDM version information if available
     */
    Optional<String> getMdmVersionInfo();
}
