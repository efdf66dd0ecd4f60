@file:JvmName("DeviceNameManagerKt")

package net.quaritor.mobicontrol.device

import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * File-level logger shared in this package, tagged with DeviceNameManager's class name.
 */
internal val LOGGER: Logger = LoggerFactory.getLogger(DeviceNameManager::class.java)
