/*
 * Reports whether a camera is currently usable.
 */
package net.quaritor.mobicontrol.hardware.camera;

public interface CameraManager {
	boolean isActive();
}
