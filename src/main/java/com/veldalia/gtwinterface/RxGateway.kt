/*
 * Turns one request-response exchange into an RxJava Single. A fresh handler listens on the
 * request's service and succeeds with the first AbsMsgResp that has the same exchange id, then
 * deregisters itself.
 */
package com.veldalia.gtwinterface

import io.reactivex.Single
import com.veldalia.gtwinterface.messages.AbsMsgReq
import com.veldalia.gtwinterface.messages.AbsMsgResp

object RxGateway {
    @JvmStatic
    fun <T : AbsMsgResp> sendRequest(req: AbsMsgReq, returnType: Class<T>): Single<T> {
        return Single.create<T> { emitter ->
            try {
                val handler = GatewayClientHandler()
                handler.mapCallbackInterface(object : IGatewayClientListener {
                    override fun onGtwMessageReceived(msg: GatewayClientMessage) {
                        if (msg is AbsMsgResp && msg.exchangeId == req.exchangeId) {
                            handler.deregisterHandler()
                            emitter.onSuccess(returnType.cast(msg)!!)
                        }
                    }
                })
                handler.registerMsgService(req.serviceId)
                // The listener and service are set up before registering and sending, so an
                // immediate reply is still routed to this Single.
                handler.registerHandler()
                emitter.setCancellable { handler.deregisterHandler() }

                // If sending returns false, for example with no manager instance, the Single fails
                // with NotConnectedException.
                if (!handler.sendMessage(req)) {
                    emitter.onError(NotConnectedException())
                }
            } catch (e: Exception) {
                emitter.onError(e)
            }
        }
    }
}
