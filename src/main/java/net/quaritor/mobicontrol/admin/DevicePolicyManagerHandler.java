package net.quaritor.mobicontrol.admin;

import java.util.List;

/**
 * Wrapper for Device Policy Manager (DPM) commonly used android methods.
 */
public interface DevicePolicyManagerHandler {
  /**
   * This checks if the devicePolicyManager Admin is active or not.
   * @return true , is Admin is active, false otherwise
   */
  boolean isAdminActive();

  /**
   * Checks whether the DPM is our application (is Device Owner) or not.
   * @return true, when Agent is DO, false otherwise
   */
  boolean isDeviceOwner();

  /**
   * Checks whether DPM is currently operating in a device owned manageProfile or not.
   * @return true, if so, false otherwise
   */
  boolean isOrganizationOwnedDeviceWithManagedProfile();

  /**
   * wipe the data on the device.
   */
  void wipeData(int flag);

  /**
   * wipe the data on the device.
   */
  void wipeData(int flag, CharSequence reason);

  /**
   * get Device Policy Manager Password Length.
   * @return return PW length
   */
  int getPasswordMinimumLength();

  /**
   * Checks if the current password meets the policy requirements.
   * @return true, if so, otherwise false
   */
  boolean isActivePasswordSufficient();


  /**
   * Gets the PW Quality States.
   * @return the PW quality
   */
  int getPasswordQuality();

  /**
   * Checks if the PW quality is at least numeric.
   * @return true, if PW quality is at least numeric, otherwise false
   */
  boolean isPasswordQualityAtLeastNumeric();

  /**
   * Gets the scopes delegated to the provided package.
   * @param packageName package name
   * @return the list of scopes
   */
  List<String> getDelegatedScopes(String packageName);

  /**
   * Delegates a list of scopes to the given package name.
   * @param packageName package name.
   * @param scopes list of scopes.
   * @return true if succeeded, false otherwise.
   */
  boolean setDelegatedScopes(String packageName, List<String> scopes);

  /**
   * Clears the user restriction.
   * @param key restriction key
   */
  void clearUserRestriction(String key);
}
