/*
 * Coordinates the single scheduled SOS alert: it schedules and cancels it through gateway
 * requests, keeps its on/off flag and JSON config in settings, and starts or stops the
 * scheduled-alert service to match. The in-memory scheduledAlert is loaded from stored JSON when
 * the object initializes and replaced by saveSchedule only after a successful response. Schedule
 * and cancel wrap the gateway reply the same way, holding it for at least one second and failing
 * it after five. Only on an accepted result do they update settings and the service and send a
 * tracking status message.
 */
package com.veldalia.sostriggermgr.scheduled

import android.annotation.SuppressLint

import io.reactivex.Completable
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.functions.BiFunction
import io.reactivex.internal.functions.ObjectHelper
import io.reactivex.schedulers.Schedulers

import com.veldalia.gtwinterface.GatewayClientHandler
import com.veldalia.gtwinterface.RxGateway
import com.veldalia.gtwinterface.attrs.AttrLocation
import com.veldalia.gtwinterface.attrs.AttrTrackingData
import com.veldalia.gtwinterface.attrs.AttrTrackingTriggerModeDisabled
import com.veldalia.gtwinterface.attrs.AttrTrackingTriggerModeEnabled
import com.veldalia.gtwinterface.messages.sos.MsgSOSScheduleCancelReq
import com.veldalia.gtwinterface.messages.sos.MsgSOSScheduleCancelResp
import com.veldalia.gtwinterface.messages.sos.MsgSOSScheduleReq
import com.veldalia.gtwinterface.messages.sos.MsgSOSScheduleResp
import com.veldalia.gtwinterface.messages.tracking.MsgTrackingReq2
import com.veldalia.securityrulemgr.SecurityRulesHandler
import com.veldalia.settings.VeldaLiaSettingsProxy
import com.veldalia.sostriggermgr.TriggerMode
import com.veldalia.utils.VeldaLiaLog
import com.veldalia.utils.VeldaLiaServiceEnum
import com.veldalia.utils.VeldaLiaServiceHandler

import java.util.Date
import java.util.concurrent.TimeUnit

@SuppressLint("CheckResult")
object ScheduledAlertManager {
    private val securityRulesHandler = SecurityRulesHandler()
    private val gatewayClientHandler = GatewayClientHandler()
    /**
     * Null when no config is stored or it fails to parse. stoppedScheduledAlertReminder changes
     * this instance in place.
     */
    @JvmStatic
    var scheduledAlert: ScheduledAlert? = ScheduledAlert.fromJson(VeldaLiaSettingsProxy.triggerModesScheduledAlertConfig())

    @JvmStatic
    fun restoreScheduledAlertIfNeeded() {
        // Acts only when the stored flag says a scheduled alert is on. A missing or already
        // expired alert clears the flag; otherwise the service is started again.
        if (VeldaLiaSettingsProxy.triggerModesOptionScheduledAlert()) {
            if (scheduledAlert == null || scheduledAlert!!.expired) {
                VeldaLiaSettingsProxy.triggerModesOptionScheduledAlert(false)
            } else {
                VeldaLiaServiceHandler.startService(VeldaLiaServiceEnum.SCHEDULED_ALERT_SERVICE)
            }
        }
    }

    /**
     * Send tracking message
     * @param triggerMode TriggerMode type of the trigger mode
     * @param enable Boolean true value if the triggerMode is enabled, otherwise false
     * @return Unit
     */
    fun sendTrackingTriggerModeStatus(triggerMode: TriggerMode, enable: Boolean) {
        VeldaLiaLog.d("sendTrackingTriggerModeStatus $triggerMode $enable")
        val req = MsgTrackingReq2()
        req.dateTime = Date().time
        // Falls back to 0 when no current alert rule is available.
        req.alertRuleId = securityRulesHandler.getCurrentAlertRuleId()?.objectDbId() ?: 0

        // The enable flag picks which tracking attribute type carries the trigger mode.
        val data: AttrTrackingData = if (enable) {
            val at = AttrTrackingTriggerModeEnabled()
            at.triggerMode = triggerMode
            at
        } else {
            val at = AttrTrackingTriggerModeDisabled()
            at.triggerMode = triggerMode
            at
        }

        req.trackingData = data
        gatewayClientHandler.sendMessage(req)
    }

    fun cancelSchedule(): Completable {
        if (scheduledAlert != null) {
            val req = MsgSOSScheduleCancelReq().apply {
                sosCtxId(scheduledAlert!!.sosContextId)
            }

            val single = RxGateway.sendRequest(req, MsgSOSScheduleCancelResp::class.java)
            val unit = TimeUnit.SECONDS
            val scheduler: Scheduler = Schedulers.computation()
            ObjectHelper.requireNonNull(unit, "unit is null")
            ObjectHelper.requireNonNull(scheduler, "scheduler is null")
            // Zipping with a one-second timer makes the reply emit no sooner than one second after
            // subscription. The five-second timeout then fails the Single if the response has not
            // arrived in that time.
            val timed = Single.zip(single, Single.timer(1, unit, scheduler), BiFunction { resp: MsgSOSScheduleCancelResp, _: Long -> resp })
                .timeout(5, unit)

            // NOTFOUND is accepted alongside SUCCESS, so a schedule the gateway no longer knows
            // still clears the flag, stops the service and reports the mode disabled. The
            // in-memory alert and stored config are left unchanged.
            val n = timed.flatMapCompletable { resp: MsgSOSScheduleCancelResp ->
                if (resp.result() == MsgSOSScheduleCancelResp.SosScheduleCancelResult.SOS_SCHEDULE_CANCEL_RESULT_SUCCESS
                    || resp.result() == MsgSOSScheduleCancelResp.SosScheduleCancelResult.SOS_SCHEDULE_CANCEL_RESULT_NOTFOUND) {
                    VeldaLiaSettingsProxy.triggerModesOptionScheduledAlert(false)
                    VeldaLiaServiceHandler.stopService(VeldaLiaServiceEnum.SCHEDULED_ALERT_SERVICE)
                    sendTrackingTriggerModeStatus(TriggerMode.SCHEDULED, false)
                    Completable.complete()
                } else {
                    Completable.error(Exception("MsgSOSScheduleCancelResp Bad result : ${resp.result()}"))
                }
            }

            return n
        } else {
            // With no alert loaded, the Completable fails at once without contacting the gateway.
            return Completable.error(Exception("No scheduleAlert to cancel"))
        }
    }

    fun saveSchedule(scheduledAlert: ScheduledAlert, attrLocation: AttrLocation): Completable {

        // Only the scheduling fields and the given location are sent. reminderSound,
        // reminderVibration, reminderStopped and scheduledAt stay local.
        val req = MsgSOSScheduleReq().apply {
            sosCtxId(scheduledAlert.sosContextId)
            alertRuleId(scheduledAlert.alertRuleId)
            geographicAreaId(scheduledAlert.geographicArea)
            location(attrLocation)
            expiration(scheduledAlert.expiration)
            reminder(scheduledAlert.reminder)

        }
        val single = RxGateway.sendRequest(req, MsgSOSScheduleResp::class.java)
        val unit = TimeUnit.SECONDS
        val scheduler: Scheduler = Schedulers.computation()
        ObjectHelper.requireNonNull(unit, "unit is null")
        ObjectHelper.requireNonNull(scheduler, "scheduler is null")
        val timed = Single.zip(single, Single.timer(1, unit, scheduler), BiFunction { resp: MsgSOSScheduleResp, _: Long -> resp })
            .timeout(5, unit)

        // Only SUCCESS is accepted. The flag, stored JSON and in-memory alert are all written
        // before the service is stopped and started.
        val n = timed.flatMapCompletable { resp: MsgSOSScheduleResp ->
            if (resp.result() == MsgSOSScheduleResp.SosScheduleResult.SOS_SCHEDULE_RESULT_SUCCESS) {
                VeldaLiaSettingsProxy.triggerModesOptionScheduledAlert(true)
                VeldaLiaSettingsProxy.triggerModesScheduledAlertConfig(scheduledAlert.toJson())
                this.scheduledAlert = scheduledAlert

                // Stopping before starting makes the service start afresh, even if an earlier
                // schedule had it running.
                VeldaLiaServiceHandler.stopService(VeldaLiaServiceEnum.SCHEDULED_ALERT_SERVICE)
                VeldaLiaServiceHandler.startService(VeldaLiaServiceEnum.SCHEDULED_ALERT_SERVICE)
                sendTrackingTriggerModeStatus(TriggerMode.SCHEDULED, true)
                Completable.complete()
            } else {
                Completable.error(Exception("MsgSOSScheduleResp Bad result : ${resp.result()}"))
            }
        }

        return n
    }

    /**
     * Marks the reminder as stopped on the shared instance and rewrites the stored JSON, so the
     * change survives a reload from settings. Does nothing when no alert is loaded.
     */
    fun stoppedScheduledAlertReminder() {
        if (scheduledAlert != null) {
            scheduledAlert!!.reminderStopped = true

            VeldaLiaSettingsProxy.triggerModesScheduledAlertConfig(scheduledAlert!!.toJson())
        }
    }
}
