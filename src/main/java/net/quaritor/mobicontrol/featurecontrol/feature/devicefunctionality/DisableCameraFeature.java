/*
 * Maps a stored boolean setting, read under the key built from DisableCamera, onto the camera.
 * True disables the camera and false enables it, through DisableCameraFeatureManager. The current
 * state comes straight from isCameraDisabled, so unlike the other features here no inversion is
 * needed: true already means the camera is blocked.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.devicefunctionality;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.BooleanBaseFeature;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeatureException;
import net.quaritor.mobicontrol.featurecontrol.DisableCameraFeatureManager;
import net.quaritor.mobicontrol.settings.SettingsStorage;

public class DisableCameraFeature extends BooleanBaseFeature {

  DisableCameraFeatureManager disableCameraFeatureManager;

  /**
   * @param disableCameraFeatureManager Feature Manager for Camera 
   * @param settingsStorage settings storage
   */
  @Inject  
  public DisableCameraFeature(
      DisableCameraFeatureManager disableCameraFeatureManager, SettingsStorage settingsStorage) {
    super(settingsStorage, createKey("DisableCamera"));
    this.disableCameraFeatureManager = disableCameraFeatureManager;
  }
  
  @Override
  public Boolean currentFeatureState() {
    return disableCameraFeatureManager.isCameraDisabled();
  }

  @Override
  public void setFeatureState(boolean isDisabled)
      throws DeviceFeatureException {
    if(isDisabled){
      disableCameraFeatureManager.disableCamera();
    }
    else {
      disableCameraFeatureManager.enableCamera();
    }
  }

}
