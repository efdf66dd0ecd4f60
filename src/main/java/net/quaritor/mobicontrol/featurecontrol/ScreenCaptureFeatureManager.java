/*
 * Marks the boolean feature manager used for screen capture, adding no members.
 */
package net.quaritor.mobicontrol.featurecontrol;

public interface ScreenCaptureFeatureManager extends BooleanFeatureManager {
}
