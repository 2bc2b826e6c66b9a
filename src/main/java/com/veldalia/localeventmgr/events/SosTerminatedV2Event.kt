/*
 * Carries the SOS-terminated notification: the base event is copied, then Gson parses its
 * parameters() JSON into the annotated fields below. Fields marked override fill inherited
 * members, and the rest are specific to termination.
 */
package com.veldalia.localeventmgr.events

import com.veldalia.gtwinterface.attrs.AttrEventV2
import com.veldalia.localeventmgr.EventInstanceCreator
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

class SosTerminatedV2Event(event: AttrEventV2) : AttrEventV2(event), ISosInstanceEvent {
    @SerializedName("SOSctxId")
    override var sosId: Long = -1

    @SerializedName("LaunchType")
    override var launchType: Byte = 0

    @SerializedName("Accuracy")
    override var accuracy: Float = 0.0f

    /**
     * This keeps its default of 101 whenever the JSON has no Battery key.
     */
    @SerializedName("Battery")
    override var batteryLevel: Int = 101

    /**
     * These nullable bytes stay null when their key is absent, so a missing value can be told
     * apart from 0.
     */
    @SerializedName("LocationAvailability")
    override var locationAvailability: Byte? = null

    @SerializedName("LocationPermissionGranted")
    override var locationPermissionGranted: Byte? = null

    @SerializedName("RecordAudioPermissionGranted")
    override var recordAudioPermissionGranted: Byte? = null

    @SerializedName("TriggerMode")
    override var triggerMode: Byte = 0

    @SerializedName("Longitude")
    override var longitude: Double = 0.0

    @SerializedName("Latitude")
    override var latitude: Double = 0.0

    @SerializedName("AlertRuleId")
    override var alertRuleId: Int = 0

    @SerializedName("TerminatingUserId")
    var terminatingUserId: Int = 0

    /**
     * Gson matches keys case-sensitively, so this lower-case key must match the JSON exactly.
     */
    @SerializedName("interactionMode")
    var interactionMode: Byte? = null

    /**
     * This is kept as a raw JSON tree and is not parsed any further here.
     */
    @SerializedName("parameters")
    var parameters: JsonElement? = null

    @SerializedName("startDateTime")
    var startDateTime: Long = 0

    @SerializedName("exercise")
    var exercise: Boolean = false

    /**
     * This runs after every property initializer, so the defaults are set first and only keys
     * present in the JSON replace them. The fromJson result is dropped, so values reach this
     * object only through the adapter built around this.
     */
    init {
        GsonBuilder().registerTypeAdapter(SosTerminatedV2Event::class.java, EventInstanceCreator(this)).create().fromJson(parameters().string(), SosTerminatedV2Event::class.java)
    }
}
