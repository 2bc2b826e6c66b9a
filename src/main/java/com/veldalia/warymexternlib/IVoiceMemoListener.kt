package com.veldalia.warymexternlib

interface IVoiceMemoListener {
    /**
     * Callback for VoiceMemo state changes.
     * @param state The new VoiceMemo state.
     */
    fun voiceMemoStateChanged(state : VoiceMemoState)
}
