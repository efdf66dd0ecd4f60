/*
 * Weekly media entry; its constructor takes endTime before startTime but forwards them in
 * start-end order.
 */
package net.quaritor.mobicontrol.deviceinactivity.models

data class WeeklyMedia(
        val path: String?,
        val frequency: String?,
        override val endTime: String?,
        override val startTime: String?
) : ScheduledMedia(path, startTime, endTime)
