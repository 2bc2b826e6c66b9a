package com.veldalia.localeventmgr.events

import com.veldalia.gtwinterface.attrs.AttrEventV2
import com.veldalia.localeventmgr.EventInstanceCreator
import m8.e_2
import m8.j_2
import n8.c_2

class SosTerminatedV2Event(event: AttrEventV2) : AttrEventV2(event), ISosInstanceEvent {
    @c_2("SOSctxId")
    override var sosId: Long = -1

    @c_2("LaunchType")
    override var launchType: Byte = 0

    @c_2("Accuracy")
    override var accuracy: Float = 0.0f

    @c_2("Battery")
    override var batteryLevel: Int = 101

    @c_2("LocationAvailability")
    override var locationAvailability: Byte? = null

    @c_2("LocationPermissionGranted")
    override var locationPermissionGranted: Byte? = null

    @c_2("RecordAudioPermissionGranted")
    override var recordAudioPermissionGranted: Byte? = null

    @c_2("TriggerMode")
    override var triggerMode: Byte = 0

    @c_2("Longitude")
    override var longitude: Double = 0.0

    @c_2("Latitude")
    override var latitude: Double = 0.0

    @c_2("AlertRuleId")
    override var alertRuleId: Int = 0

    /**
     * The properties from here on are not overrides of ISosInstanceEvent and can be reached only
     * through this class.
     */
    @c_2("TerminatingUserId")
    var terminatingUserId: Int = 0

    @c_2("interactionMode")
    var interactionMode: Byte? = null

    @c_2("parameters")
    var parameters: j_2? = null

    @c_2("startDateTime")
    var startDateTime: Long = 0

    @c_2("exercise")
    var exercise: Boolean = false

    /**
     * Kept below every property because Kotlin runs initializers and init blocks in source order,
     * so a property declared after this block would overwrite whatever this call leaves on it.
     */
    init {
        e_2().c(SosTerminatedV2Event::class.java, EventInstanceCreator(this)).b().i(parameters().string(), SosTerminatedV2Event::class.java)
    }
}
