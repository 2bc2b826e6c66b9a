package com.veldalia.localeventmgr

import com.veldalia.gtwinterface.attrs.AttrEventV2
import java.lang.reflect.Type
import com.google.gson.InstanceCreator

/**
 * The requested type is ignored, so every call yields one shared instance.
 */
internal class EventInstanceCreator(private val event: AttrEventV2) :
    InstanceCreator<AttrEventV2> {
    override fun createInstance(type: Type): AttrEventV2 {
        // Always hands out the event given at construction
        return event
    }
}
