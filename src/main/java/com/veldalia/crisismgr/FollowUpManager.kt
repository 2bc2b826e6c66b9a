/*
 * Wraps gateway messaging for crisis follow-up reports in RxJava streams. Each call builds its own
 * GatewayClientHandler, registers it, subscribes it to the crisis management service and maps a
 * listener that filters incoming messages. Disposing the stream deregisters that handler. One call
 * streams report indications for a crisis context; the other sends a field update and waits for
 * its matching response.
 */
package com.veldalia.crisismgr

import com.veldalia.gtwinterface.GatewayClientHandler
import com.veldalia.gtwinterface.GatewayClientMessage
import com.veldalia.gtwinterface.IGatewayClientListener
import com.veldalia.gtwinterface.MessageIds
import com.veldalia.gtwinterface.NotConnectedException
import com.veldalia.gtwinterface.attrs.AttrFollowUpReport
import com.veldalia.gtwinterface.attrs.AttrString
import com.veldalia.gtwinterface.attrs.AttrWString
import com.veldalia.gtwinterface.messages.crisis.MsgFollowUpReportInd
import com.veldalia.gtwinterface.messages.crisis.MsgFollowUpUpdateFieldReq
import com.veldalia.gtwinterface.messages.crisis.MsgFollowUpUpdateFieldResp

import io.reactivex.Completable
import io.reactivex.Observable

import java.util.Date
import java.util.Random
import java.util.concurrent.TimeUnit

import kotlin.math.abs

object FollowUpManager {

    /**
     * Never completes on its own: it emits every report indication whose crisis context matches,
     * until the subscriber disposes.
     */
    fun getReportForCrisis(crisisCtxId: Long): Observable<AttrFollowUpReport> {
        return Observable.create<AttrFollowUpReport> { emitter ->
            val handlerFollowUpInd = GatewayClientHandler()
            handlerFollowUpInd.registerHandler()
            // Set before service registration so that disposal at any later point releases the
            // handler.
            emitter.setCancellable { handlerFollowUpInd.deregisterHandler() }
            handlerFollowUpInd.registerMsgService(MessageIds.Service.SVC_CRISIS_MNGT)
            handlerFollowUpInd.mapCallbackInterface(object : IGatewayClientListener {
                override fun onGtwMessageReceived(msg: GatewayClientMessage) {
                    if (msg is MsgFollowUpReportInd) {
                        if (msg.crisisCtxid() == crisisCtxId) {
                            emitter.onNext(msg.report())
                        }
                    }
                }
            })
        }
    }

    /**
     * Completes only on a matching response with result 1. It errors on any other result, when the
     * send fails, or when no reply arrives within 5 seconds.
     */
    fun sendFieldUpdateForCrisis(crisisCtxId: Long, fieldId: String, fieldRevision: Int, newValue: String): Completable {
        return Completable.create { emitter ->
            val requestId = abs(Random().nextInt())
            val handler = GatewayClientHandler()
            handler.registerHandler()
            emitter.setCancellable { handler.deregisterHandler() }
            handler.registerMsgService(MessageIds.Service.SVC_CRISIS_MNGT)
            handler.mapCallbackInterface(object : IGatewayClientListener {
                override fun onGtwMessageReceived(msg: GatewayClientMessage) {
                    if (msg is MsgFollowUpUpdateFieldResp) {
                        if (msg.requestId() == requestId) {
                            // Deregisters before emitting, so no further responses reach this
                            // finished emitter.
                            handler.deregisterHandler()
                            // Result 1 means the field update was accepted
                            if (msg.result().toInt() == 1) {
                                emitter.onComplete()
                            } else {
                                emitter.onError(Exception("FollowUp Update Field Exception, Bad Result : ${msg.resultToString()}"))
                            }
                        }
                    }
                }
            })

            // The listener is mapped before sending, so a quick response cannot arrive unhandled.
            val msg = MsgFollowUpUpdateFieldReq()
            msg.requestId(requestId)
            msg.requestDateTime(Date().time)
            msg.crisisCtxId(crisisCtxId)
            msg.fieldId(AttrString(fieldId))
            msg.fieldRevision(fieldRevision)
            msg.fieldNewValue(AttrWString(newValue))

            // Send field update msg to GTW
            if (!handler.sendMessage(msg)) {
                emitter.onError(NotConnectedException())
            }
        }.timeout(5, TimeUnit.SECONDS)
    }
}
