/*
 * Base scheduled-media type: mutable file path, optional start and end times.
 */
package net.quaritor.mobicontrol.deviceinactivity.models

open class ScheduledMedia(var filePath: String?, open val startTime: String? = null, open val endTime: String? = null)
