package com.veldalia.localeventmgr.events

import com.veldalia.gtwinterface.attrs.AttrEventV2
import com.veldalia.localeventmgr.EventInstanceCreator
import com.veldalia.localeventmgr.EventMediaAttachment
import m8.e_2
import m8.j_2
import n8.c_2

class SosStoppedEvent(event: AttrEventV2): AttrEventV2(event), ISosInstanceEvent {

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

    @c_2("RecordAudioPermissionGranted")
    override var recordAudioPermissionGranted: Byte? = null

    @c_2("AlertRuleId")
    override var alertRuleId: Int = 0

    /**
     * Unlike SosOngoingEvent, the start time here comes from the JSON "startDateTime" key.
     */
    @c_2("startDateTime")
    var startDateTime: Long = 0

    /**
     * The JSON key is "TerminatingUserId", not a name matching the field.
     */
    @c_2("TerminatingUserId")
    var stoppedUserId: Int = 0

    @c_2("interactionMode")
    var interactionMode: Byte? = null

    @c_2("issuerCanLeave")
    var issuerCanLeave: Boolean = false

    @c_2("exercise")
    var exercise: Boolean = false

    @c_2("parameters")
    var parameters: j_2? = null
        private set

    @c_2("LastQualification")
    var lastQualificationId: Byte? = null

    init {
        // Fill this instance's fields from the event's JSON parameters
        e_2()
            .c(SosStoppedEvent::class.java, EventInstanceCreator(this))
            .b()
            .i(
                this.parameters().string(),
                SosStoppedEvent::class.java
            )
    }

    /**
     * Returns the id of the first ALERT_BIN_FILE_2 attachment. It returns 0 when none exists, so
     * callers must read 0 as no attachment.
     */
    fun getAlertBinFileMediaAttachmentId(): Long {
        return mediaAttachmentList.firstOrNull {
            it.typeEnum == EventMediaAttachment.EventAttachmentType.ALERT_BIN_FILE_2
        }?.mediaAttachmentId ?: 0
    }
}
