package com.veldalia.localeventmgr.events

import com.veldalia.gtwinterface.attrs.AttrEventV2
import com.veldalia.localeventmgr.EventInstanceCreator
import m8.e_2
import n8.c_2

class SOSRequestedEvent(event: AttrEventV2) : AttrEventV2(event) {

    /**
     * Declared above init so this 0 initializer runs first and never replaces the parsed value.
     */
    @c_2("triggerMode")
    var triggerMode: Byte = 0

    init {
        // Fill this instance's fields from the event's JSON parameters
        e_2()
            .c(SOSRequestedEvent::class.java, EventInstanceCreator(this))
            .b()
            .i(parameters().string(), SOSRequestedEvent::class.java)
    }

}
