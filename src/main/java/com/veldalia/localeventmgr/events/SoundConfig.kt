/*
 * Holds the sound, volume and vibration settings that Gson reads from short JSON keys. Every
 * parameter has a default, so Kotlin emits a no-argument constructor and absent keys keep these
 * values.
 */
package com.veldalia.localeventmgr.events

import com.google.gson.annotations.SerializedName

class SoundConfig(
    @SerializedName("snd") val soundId: Int = 1,
    @SerializedName("vol") val soundVolume: Int = 100,
    @SerializedName("vib") val vibrationDuration: Int = 2000,
    @SerializedName("freq") val audioConfigFrequency: Int = 10,
    @SerializedName("evtSnd") val eventSoundId: Int = 1,
    @SerializedName("evtVol") val eventSoundVolume: Int = 100,
    @SerializedName("evtVib") val eventVibrationDuration: Int = 500
)
