/*
 * Version source that reports no MDM version, always returning absent.
 */
package net.quaritor.mobicontrol.configuration;

import com.google.common.base.Optional;

public class GenericMdmVersionService implements MdmVersionService {

    @Override
    public Optional<String> getMdmVersionInfo() {
        return Optional.absent();
    }
}
