package com.veldalia.localeventmgr.events

import n8.c_2

/**
 * Every parameter has a default, so callers may pass any subset of them by name.
 */
class SoundConfig(
    @c_2("snd") val soundId: Int = 1,
    @c_2("vol") val soundVolume: Int = 100,
    @c_2("vib") val vibrationDuration: Int = 2000,
    @c_2("freq") val audioConfigFrequency: Int = 10,
    @c_2("evtSnd") val eventSoundId: Int = 1,
    @c_2("evtVol") val eventSoundVolume: Int = 100,
    @c_2("evtVib") val eventVibrationDuration: Int = 500
)
