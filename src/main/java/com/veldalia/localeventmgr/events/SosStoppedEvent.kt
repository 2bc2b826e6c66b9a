/*
 * Wraps the end of an SOS. It reads the same location and permission data as the ongoing event,
 * plus the start time, the stopping user and the last qualification, from the JSON parameters. It
 * also finds the alert bin file among the event's media attachments.
 */
package com.veldalia.localeventmgr.events

import com.veldalia.gtwinterface.attrs.AttrEventV2
import com.veldalia.localeventmgr.EventInstanceCreator
import com.veldalia.localeventmgr.EventMediaAttachment
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

class SosStoppedEvent(event: AttrEventV2): AttrEventV2(event), ISosInstanceEvent {

    @SerializedName("TriggerMode")
    override var triggerMode: Byte = 0

    @SerializedName("SOSctxId")
    override var sosId: Long = -1

    /**
     * Stays 101 when the "Battery" key is absent, as in the ongoing event.
     */
    @SerializedName("Battery")
    override var batteryLevel: Int = 101

    @SerializedName("Longitude")
    override var longitude: Double = 0.0

    @SerializedName("Latitude")
    override var latitude: Double = 0.0

    @SerializedName("Accuracy")
    override var accuracy: Float = 0.0f

    @SerializedName("LaunchType")
    override var launchType: Byte = 0

    @SerializedName("LocationPermissionGranted")
    override var locationPermissionGranted: Byte? = null

    @SerializedName("LocationAvailability")
    override var locationAvailability: Byte? = null

    @SerializedName("RecordAudioPermissionGranted")
    override var recordAudioPermissionGranted: Byte? = null

    @SerializedName("AlertRuleId")
    override var alertRuleId: Int = 0

    /**
     * Read from the parameters here, unlike SosOngoingEvent, which takes it from eventDateTime().
     * Stays 0 when the key is absent.
     */
    @SerializedName("startDateTime")
    var startDateTime: Long = 0

    /**
     * Filled from the "TerminatingUserId" key rather than a key matching its own name.
     */
    @SerializedName("TerminatingUserId")
    var stoppedUserId: Int = 0

    @SerializedName("interactionMode")
    var interactionMode: Byte? = null

    @SerializedName("issuerCanLeave")
    var issuerCanLeave: Boolean = false

    @SerializedName("exercise")
    var exercise: Boolean = false

    @SerializedName("parameters")
    var parameters: JsonElement? = null
        private set

    /**
     * Stays null when "LastQualification" is absent.
     */
    @SerializedName("LastQualification")
    var lastQualificationId: Byte? = null

    init {
        // Fill this instance's fields from the event's JSON parameters
        GsonBuilder()
            .registerTypeAdapter(SosStoppedEvent::class.java, EventInstanceCreator(this))
            .create()
            .fromJson(
                this.parameters().string(),
                SosStoppedEvent::class.java
            )
    }

    /**
     * Scans mediaAttachmentList in order and uses only the first ALERT_BIN_FILE_2 entry. The
     * result is 0 when no entry matches or when the match yields no id.
     */
    fun getAlertBinFileMediaAttachmentId(): Long {
        return mediaAttachmentList.firstOrNull {
            it.typeEnum == EventMediaAttachment.EventAttachmentType.ALERT_BIN_FILE_2
        }?.mediaAttachmentId ?: 0
    }
}
