/*
 * Wraps an SOS in progress, reading trigger, position, battery, permission and alert-rule data
 * from the JSON parameters into fields that override ISosInstanceEvent. Fields keep their declared
 * defaults when keys are absent. For example, batteryLevel stays 101 and both coordinates stay
 * 0.0.
 */
package com.veldalia.localeventmgr.events

import com.veldalia.gtwinterface.attrs.AttrEventV2
import com.veldalia.localeventmgr.EventInstanceCreator
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

class SosOngoingEvent(event: AttrEventV2) : AttrEventV2(event), ISosInstanceEvent {

    @SerializedName("TriggerMode")
    override var triggerMode: Byte = 0

    @SerializedName("SOSctxId")
    override var sosId: Long = -1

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

    /**
     * Nullable, so an absent key stays null rather than becoming 0.
     */
    @SerializedName("LocationPermissionGranted")
    override var locationPermissionGranted: Byte? = null

    @SerializedName("LocationAvailability")
    override var locationAvailability: Byte? = null

    @SerializedName("AlertRuleId")
    override var alertRuleId: Int = 0

    @SerializedName("RecordAudioPermissionGranted")
    override var recordAudioPermissionGranted: Byte? = null

    @SerializedName("interactionMode")
    var interactionMode: Byte? = null

    @SerializedName("issuerCanLeave")
    var issuerCanLeave: Boolean = false

    @SerializedName("exercise")
    var exercise: Boolean = false

    /**
     * Set only by Gson from the nested "parameters" key and kept as raw JSON.
     */
    @SerializedName("parameters")
    var parameters: JsonElement? = null
        private set

    /**
     * Taken from eventDateTime() before the init block runs. Gson also maps unannotated fields by
     * name, so a "startDateTime" key in the parameters would replace it.
     */
    var startDateTime = this.eventDateTime()

    init {
        // Fill this instance's fields from the event's JSON parameters
        GsonBuilder()
            .registerTypeAdapter(SosOngoingEvent::class.java, EventInstanceCreator(this))
            .create()
            .fromJson(
                this.parameters().string(),
                SosOngoingEvent::class.java
            )
    }
}
