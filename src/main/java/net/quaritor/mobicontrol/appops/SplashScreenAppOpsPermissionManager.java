package net.quaritor.mobicontrol.appops;

/**
 * This interface is used to check permissions related to the splash overlay.
 */
public interface SplashScreenAppOpsPermissionManager {

	/**
	 * Reports whether the agent itself holds the usage-stats app op.
	 */
	boolean agentHasUsageStatsPermission();



	boolean agentHasDrawOverOtherAppsPermission();
}
