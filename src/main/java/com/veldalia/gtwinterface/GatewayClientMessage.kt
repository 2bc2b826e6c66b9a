/*
 * Base type for gateway messages. Subclasses supply the length and dump, while this class holds
 * the ids, routing fields and exchange id. It also decides from the service and message pair
 * whether a message may be queued.
 */
package com.veldalia.gtwinterface

import com.veldalia.utils.VeldaLiaLog

abstract class GatewayClientMessage {


    companion object {
        protected const val EXCHANGE_ID_UNDEFINED = -1
    }

    abstract fun length(): Int

    abstract fun dump()

    /**
     * Both ids must be set before either queueing check runs, or the lateinit read throws.
     */
    lateinit var messageId: MessageIds.Message

    lateinit var serviceId: MessageIds.Service

    fun isToBeQueuedWhenNotAuthenticatedState(): Boolean {
        VeldaLiaLog.d(::isToBeQueuedWhenNotAuthenticatedState, serviceId, messageId)
        val unauthenticatedMessageMap = mapOf(
            Pair(
                MessageIds.Service.SVC_SOS_MNGT,
                MessageIds.Message.MSG_SOS_JOIN_REQ
            ),
            Pair(
                MessageIds.Service.SVC_EVENT_MNGT,
                MessageIds.Message.MSG_SDS_REQ
            )
        )

        // True only for SOS join requests under SVC_SOS_MNGT or SDS requests under SVC_EVENT_MNGT,
        // one allowed message per service.
        return unauthenticatedMessageMap.keys.contains(serviceId) && messageId == unauthenticatedMessageMap[serviceId]
    }

    /**
     * Every pair is queued except SOS frame requests and the second login request.
     */
    fun isToBeQueuedWhenSleepingState(): Boolean {
        var isToBeSwapped = true

        if (serviceId == MessageIds.Service.SVC_SOS_MNGT && messageId == MessageIds.Message.MSG_SOS_FRAME_REQ) {
            isToBeSwapped = false
        }
        if (serviceId == MessageIds.Service.SVC_CONNECTION && messageId == MessageIds.Message.MSG_LOGIN_REQ_2) {
            isToBeSwapped = false
        }

        return isToBeSwapped
    }

    var originator: Int = 0

    var destinator: Int = 0

    var direction: Byte = 0

    var exchangeId: Int = EXCHANGE_ID_UNDEFINED


}
