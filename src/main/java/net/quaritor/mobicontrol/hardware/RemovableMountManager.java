/*
 * Looks up the removable external SD card mount, if one exists.
 */
package net.quaritor.mobicontrol.hardware;

import com.google.common.base.Optional;

import net.quaritor.mobicontrol.sdcard.SdCardMount;

public interface RemovableMountManager {

    Optional<SdCardMount> getRemovableExternalSDCardMount();
}
