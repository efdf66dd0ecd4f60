package net.quaritor.vpn;

/**
 * Entry point through which the component injects the fields of a LaunchService.
 */
public interface LaunchService_GeneratedInjector {
  void injectLaunchService(LaunchService launchService);
}
