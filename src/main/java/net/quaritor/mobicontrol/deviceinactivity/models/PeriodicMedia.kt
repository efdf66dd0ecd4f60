/*
 * Describes media played on a recurring schedule with date bounds; path and times go up to
 * ScheduledMedia, and datesToPlay starts empty.
 */
package net.quaritor.mobicontrol.deviceinactivity.models

import java.util.Date

data class PeriodicMedia(
        val frequency: Int?,
        val mediaPath: String?,
        val frequencyUnit: String?,
        val startDate: String?,
        val endDate: String?,
        override val startTime: String?,
        override val endTime: String?,
        var datesToPlay: HashSet<Date> = HashSet()
) : ScheduledMedia(mediaPath, startTime, endTime)
