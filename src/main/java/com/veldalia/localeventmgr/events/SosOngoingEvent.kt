package com.veldalia.localeventmgr.events

import com.veldalia.gtwinterface.attrs.AttrEventV2
import com.veldalia.localeventmgr.EventInstanceCreator
import m8.e_2
import m8.j_2
import n8.c_2

class SosOngoingEvent(event: AttrEventV2) : AttrEventV2(event), ISosInstanceEvent {

    /**
     * These fields must stay above the init block: an initializer placed after it would run later
     * and overwrite the parsed value.
     */
    @c_2("TriggerMode")
    override var triggerMode: Byte = 0

    @c_2("SOSctxId")
    override var sosId: Long = -1

    @c_2("Battery")
    override var batteryLevel: Int = 101

    @c_2("Longitude")
    override var longitude: Double = 0.0

    @c_2("Latitude")
    override var latitude: Double = 0.0

    @c_2("Accuracy")
    override var accuracy: Float = 0.0f

    @c_2("LaunchType")
    override var launchType: Byte = 0

    @c_2("LocationPermissionGranted")
    override var locationPermissionGranted: Byte? = null

    @c_2("LocationAvailability")
    override var locationAvailability: Byte? = null

    @c_2("AlertRuleId")
    override var alertRuleId: Int = 0

    @c_2("RecordAudioPermissionGranted")
    override var recordAudioPermissionGranted: Byte? = null

    @c_2("interactionMode")
    var interactionMode: Byte? = null

    @c_2("issuerCanLeave")
    var issuerCanLeave: Boolean = false

    @c_2("exercise")
    var exercise: Boolean = false

    /**
     * Only this class can assign it, in practice through the parse in init.
     */
    @c_2("parameters")
    var parameters: j_2? = null
        private set

    /**
     * Not annotated, so it is taken from the base event's date rather than from the JSON
     * parameters.
     */
    var startDateTime = this.eventDateTime()

    init {
        // Fill this instance's fields from the event's JSON parameters
        e_2()
            .c(SosOngoingEvent::class.java, EventInstanceCreator(this))
            .b()
            .i(
                this.parameters().string(),
                SosOngoingEvent::class.java
            )
    }
}
