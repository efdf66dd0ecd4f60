package net.quaritor.vpn.scheduler

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/** Woken by the alarm AlarmFixedTimeScheduler sets; runs the tasks that are due. */
class AlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        FixedTimeScheduler.executeAlarmTasks()
    }
}
