/*
 * Fallback CopeManager: deleting a profile is ignored, but setting an affiliation id always throws
 * a MobiControlRuntimeException.
 */
package net.quaritor.mobicontrol.cope;

import net.quaritor.mobicontrol.MobiControlRuntimeException;

public class NoopCopeManager implements CopeManager {
    @Override
    public void deleteProfile() {
        // Do nothing
    }

    @Override
    public void setAffiliationId(String affiliationId) {
        throw new MobiControlRuntimeException("No COPE implementation");
    }
}
