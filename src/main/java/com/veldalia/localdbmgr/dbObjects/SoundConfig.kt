/*
 * Immutable sound and vibration settings; each omitted constructor argument takes the default
 * shown.
 */
package com.veldalia.localdbmgr.dbObjects

import com.veldalia.utils.DeviceUtils

data class SoundConfig(
    val soundId: Int = 1,
    val soundVolume: Int = 100,
    val vibrationDuration: Int = DeviceUtils.VIBRATION_DURATION,
    val audioConfigFrequency: Int = 10,
    val eventSoundId: Int = 1,
    val eventSoundVolume:Int = 100,
    val eventVibrationDuration: Int = 500
)
