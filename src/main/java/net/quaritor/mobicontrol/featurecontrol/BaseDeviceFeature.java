/*
 * Gives DeviceFeature its rollback and wipe flow: each public call first asks its "needed" check
 * and runs the protected worker only when that check returns true. By default wiping equals
 * rolling back, in both the check and the work, so a subclass need only implement isRollbackNeeded
 * and rollbackInternal.
 */
package net.quaritor.mobicontrol.featurecontrol;

/**
 * The <code>BaseDeviceFeature</code> class implements the <code>DeviceFeature</code> interface.
 * 
 */
public abstract class BaseDeviceFeature implements DeviceFeature {

    @Override
    public void rollback() throws DeviceFeatureException {
        if (isRollbackNeeded()) {
            rollbackInternal();
        }
    }

    @Override
    public void wipe() throws DeviceFeatureException {
        // Consults isWipeNeeded, which a subclass may override separately from isRollbackNeeded.
        if (isWipeNeeded()) {
            wipeInternal();
        }
    }

    /**
     * By default, verifies {@link #isRollbackNeeded()}.
     * 
     * {@inheritDoc}
     * 
     */
    @Override
    public boolean isWipeNeeded() throws DeviceFeatureException {
        return isRollbackNeeded();
    }

    @Override
    public abstract boolean isRollbackNeeded() throws DeviceFeatureException;

    /**
     * By default, invokes {@link #rollbackInternal()}.
     */
    protected void wipeInternal() throws DeviceFeatureException {
        rollbackInternal();
    }

    protected abstract void rollbackInternal() throws DeviceFeatureException;
}
