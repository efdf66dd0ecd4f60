/*
 * Lockdown processor contract that adds start, enable, disable and restriction-refresh operations
 * to ReportingFeatureProcessor, plus a reporting rollback that takes kiosk info. KioskHelper calls
 * applyWithReporting and rollbackWithReporting on it, sometimes with null kiosk info. Enabling
 * declares the broader FeatureProcessorException, while start, disable and refresh declare
 * LockDownException.
 */
package net.quaritor.mobicontrol.lockdown;

import net.quaritor.mobicontrol.lockdown.exceptions.LockDownException;
import net.quaritor.mobicontrol.processor.FeatureProcessorException;
import net.quaritor.mobicontrol.processor.ReportingFeatureProcessor;
import net.quaritor.mobicontrol.util.KeyValueString;

public interface LockdownProcessor extends ReportingFeatureProcessor {

    boolean hasLockdownPolicy();

    void startLockdown() throws LockDownException;

    void enableLockdown() throws FeatureProcessorException;

    void disableLockdown() throws LockDownException;

    boolean isLockdownEnabled();

    void rollbackWithReporting(KeyValueString kioskInfo) throws FeatureProcessorException;

    void refreshRestrictions(LockdownProfile lockdownProfile) throws LockDownException;
}
