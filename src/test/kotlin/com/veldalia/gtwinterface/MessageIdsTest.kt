package com.veldalia.gtwinterface

import com.veldalia.gtwinterface.MessageIds.Message
import com.veldalia.gtwinterface.MessageIds.Service
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class MessageIdsTest {

    @Test
    fun aMessageIdIsLookedUpWithinItsService() {
        // 0x05 means a different message under each service
        assertEquals(Message.MSG_LOGOUT_REQ, Message.getFromServiceMessageId(Service.SVC_CONNECTION, 0x05))
        assertEquals(Message.MSG_TRACKING_REQ_2, Message.getFromServiceMessageId(Service.SVC_TRACKING, 0x05))
        // an id in a gap, and an unknown service, give no message
        assertNull(Message.getFromServiceMessageId(Service.SVC_CONNECTION, 0x03))
        assertNull(Message.getFromServiceMessageId(null, 0x05))
        assertEquals(Service.SVC_TRACKING, Service.getFromServiceId(0x0C))
        assertNull(Service.getFromServiceId(0x02))
    }
}
