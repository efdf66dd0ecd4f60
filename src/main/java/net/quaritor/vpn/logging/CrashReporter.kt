/*
 * Contract for crash reporting: init sets reporting up, and uploadLogs suspends while a report is
 * sent.
 */
package net.quaritor.vpn.logging

interface CrashReporter {
    fun init()
    suspend fun uploadLogs()
}
