/*
 * Reports an install status code to the MC agent and keeps it in a DataStore until the report
 * attempt ends, so a code that has not been sent yet can be sent again later. sendStatus cancels
 * any running send and starts a new job on an IO scope. That job saves the code, reports it
 * through a content provider call with policy-driven retries, falls back to a legacy message
 * sender if the call throws, and then removes the saved code. When the object is created, init
 * reads any saved code and resends it unless a send has already started. Both sendStatus and the
 * init check lock on this instance around currentJob.
 */
package net.quaritor.vpn.comm

import android.content.Context
import android.net.Uri
import android.os.Bundle
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import dagger.hilt.android.qualifiers.ApplicationContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import net.quaritor.comm.CommMessageSenderAndroid
import net.quaritor.comm.CommScriptVpnStatusMsg
import net.quaritor.mobicontrol.reporting.FeatureConfigurationStatus
import net.quaritor.mobicontrol.util.KeyValueString
import net.quaritor.vpn.util.DispatcherProvider
import net.quaritor.vpn.util.McUtils
import net.quaritor.vpn.util.kotlin.FactorRetryPolicy
import net.quaritor.vpn.util.kotlin.RetryPolicy
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class InstallStatusSenderImpl(
    @ApplicationContext private val context: Context,
    private val commMessageSender: CommMessageSenderAndroid,
    private val installStatusDataStore: DataStore<Preferences>,
    private val dispatchers: DispatcherProvider,
) : InstallStatusSender {

    private val logger: Logger = LoggerFactory.getLogger(javaClass)

    /**
     * SupervisorJob keeps one failed send job from cancelling the scope, so later launches still
     * run.
     */
    private val scope = CoroutineScope(dispatchers.io() + SupervisorJob())
    /**
     * Holds the most recent send job and is read or replaced only under the instance lock. It
     * stays null until sendStatus first runs.
     */
    private var currentJob: Job? = null

    init {
        scope.launch {
            val preferences = try {
                installStatusDataStore.data.first()
            } catch (e: Exception) {
                logger.error("Can not get preferences", e)
                // If the stored status can't be read, nothing is resent.
                return@launch
            }
            preferences[STATUS_PREF]?.let { code ->
                logger.debug("saved install status:$code")
                synchronized(this@InstallStatusSenderImpl) {
                    // If sendStatus ran before this read finished, its newer code takes priority
                    // and the saved one is dropped.
                    if (currentJob == null) sendStatus(code)
                }
            }
        }
    }

    override fun sendStatus(status: FeatureConfigurationStatus) {
        sendStatus(status.code)
    }

    @Synchronized
    override fun sendStatus(code: Int) {
        logger.debug("sendStatus code:$code")
        // The previous code is abandoned. Its saved value is overwritten by the edit in the new
        // job.
        currentJob?.cancel()
        currentJob = scope.launch {
            logger.debug("sendStatus new job was stated")
            // The code is stored before sending, so the next init can resend it if this job never
            // reaches the removal step.
            installStatusDataStore.edit { preferences ->
                preferences[STATUS_PREF] = code
            }
            doSendStatus(code, FactorRetryPolicy())
            // This also runs when retries run out or when doSendStatus returns early, so the
            // stored code is cleared whether or not the report succeeded.
            installStatusDataStore.edit { preferences ->
                preferences.remove(STATUS_PREF)
            }
        }
    }

    private suspend fun doSendStatus(code: Int, retryPolicy: RetryPolicy) {
        logger.debug("doSendStatus code:$code")
        // Without an authority the method returns at once with no retry.
        val authority = McUtils.getMCAgentContentProviderAuthorities(context) ?: kotlin.run {
            logger.error("Can not get MC agent authority")
            return
        }
        val uri = try {
            Uri.parse("$authority.featureReport")
        } catch (e: Exception) {
            println("Uri parse error: $e")
            null
        }
        uri ?: run {
            logger.error("Can not get MC agent authority")
            return
        }

        val input = Bundle().apply {
            putString("net.quaritor.mobicontrol.featureReport.key.extras",
                KeyValueString().apply {
                    addInt("PayloadTypeId", 944)
                    addInt("Error", code)
                }.serialize())
        }
        // The same policy instance goes to the legacy path, so the attempts already made count
        // against its limit.
        var repeat = retryPolicy
        while (true) {
            val result = try {
                context.contentResolver.call(uri, "net.quaritor.mobicontrol.featureReport.method.report", null, input)
            } catch (e: Exception) {
                logger.warn("Can not report via MC Agent. Fallback to legacy send install status.", e)
                doSendStatusLegacy(code, repeat)
                return
            }
            // A null bundle or a missing result key counts as a failed attempt and is retried like
            // a false result.
            val reportSuccess: Boolean = result?.let { bundle ->
                if (bundle.containsKey("net.quaritor.mobicontrol.featureReport.key.result")) {
                    val reportResult = bundle.getBoolean("net.quaritor.mobicontrol.featureReport.key.result")
                    logger.debug("Result: $reportResult")
                    if (bundle.containsKey("net.quaritor.mobicontrol.featureReport.key.message")) {
                        val message = bundle.getString("net.quaritor.mobicontrol.featureReport.key.message")
                        logger.debug("Messsage: $message")
                    } else {
                        logger.warn("Bundle don't contains message")
                    }
                    reportResult
                } else {
                    logger.error("Bundle don't contains result")
                    false
                }
            } ?: false.also { logger.error("Bundle is null") }

            // The counter advances after every attempt. For example, if the policy allows 3
            // attempts and all fail, the loop stops after the third attempt with no final delay.
            repeat.increment()
            if (reportSuccess || !repeat.isEligibleToRetry()) {
                logger.debug("doSendStatus done")
                return
            }
            delay(repeat.delay)
        }
    }

    private suspend fun doSendStatusLegacy(code: Int, retryPolicy: RetryPolicy) {
        val deviceId = McUtils.getDeviceId(context)
        logger.debug("doSendStatusLegacy code:$code deviceId:$deviceId")
        val msg = CommScriptVpnStatusMsg(deviceId)
        msg.addReportMessage(code)

        // The legacy path waits one policy delay before its first attempt, because it is entered
        // right after a provider call failed.
        delay(retryPolicy.delay)
        while (true) {
            val status = commMessageSender.sendMessage(msg)
            logger.debug("doSendStatusLegacy status:$status")
            retryPolicy.increment()
            if (status || !retryPolicy.isEligibleToRetry()) {
                logger.debug("doSendStatusLegacy ended with status:$status")
                return
            }
            delay(retryPolicy.delay)
        }
    }
}
