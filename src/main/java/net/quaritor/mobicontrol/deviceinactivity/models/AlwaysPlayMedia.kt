/*
 * Scheduled media variant holding only a path, which it passes to ScheduledMedia.
 */
package net.quaritor.mobicontrol.deviceinactivity.models

data class AlwaysPlayMedia(
    val mediaPath: String?
) : ScheduledMedia(mediaPath)
