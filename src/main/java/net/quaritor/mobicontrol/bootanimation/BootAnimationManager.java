/*
 * Sets the boot animation from a file path, throwing BootAnimationException on failure.
 */
package net.quaritor.mobicontrol.bootanimation;

public interface BootAnimationManager {
    void setBootAnimation(final String filePath) throws BootAnimationException;
}
