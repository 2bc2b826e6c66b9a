package com.veldalia.localeventmgr.events

import com.veldalia.gtwinterface.attrs.AttrEventV2
import com.veldalia.localeventmgr.EventInstanceCreator
import m8.e_2
import n8.c_2

class LogCollectionEvent(
    event: AttrEventV2
): AttrEventV2(event) {

    /**
     * Fields sit above the init block so their initializers run before parsing and cannot
     * overwrite parsed values.
     */
    @c_2("requestingUserId")
    var requestingUserId: Long = -1

    @c_2("destinationEmail")
    var destinationEmail: String = ""


    init {
        // Fill this instance's fields from the event's JSON parameters
        e_2()
            .c(LogCollectionEvent::class.java,EventInstanceCreator(this))
            .b()
            .i(
                this.parameters().string(),
                LogCollectionEvent::class.java
            )
    }

}
