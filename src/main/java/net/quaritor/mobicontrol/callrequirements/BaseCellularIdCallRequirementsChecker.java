package net.quaritor.mobicontrol.callrequirements;

import net.quaritor.mobicontrol.util.ApplicationInfoAccessor;

/**
 * Common base class for checking  cellular ID call prerequisites.
 */
public abstract class BaseCellularIdCallRequirementsChecker implements CellularIdCallRequirementsChecker {

    private static final int ANDROID_P_SDK_VERSION = 28;

    private final ApplicationInfoAccessor applicationInfoAccessor;

    /**
     * Instantiates a new Base cellular id call requirement checker.
     *
     * @param applicationInfoAccessor the application info accessor
     */
    public BaseCellularIdCallRequirementsChecker(final ApplicationInfoAccessor applicationInfoAccessor) {
        this.applicationInfoAccessor = applicationInfoAccessor;
    }

    @Override
    public boolean isCallRequirementsMet() {
        // Permissions are checked only when the agent targets SDK 28 or lower. Targets above 28
        // report the requirements as met without checking anything, so subclasses are asked only
        // on older targets.
        if (applicationInfoAccessor.getAgentTargetSdkVersion() <= ANDROID_P_SDK_VERSION) {
            return arePermissionsGranted();
        }
        return true;
    }

    /**
     * Checks whether the required runtime permissions are granted.
     *
     * @return true - when permissions are granted
     */
    protected abstract boolean arePermissionsGranted();


}
