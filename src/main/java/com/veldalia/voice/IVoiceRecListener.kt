/*
 * Callbacks from voice recording, encoding and the audio stream; every method has an empty default
 * body, so implementers override only the events they use.
 */
package com.veldalia.voice

interface IVoiceRecListener {
    // Encoder
    fun onEncodedFrame(encodedData: ByteArray, encodedLength: Int, rms: Short) {}

    // RMS status
    fun onVoiceDetectionStatus(voiceDetected: Boolean) {}

    // Recorder
    fun onStartRecording() {}
    fun onStopRecording() {}
    fun onRecordingTime(numOfSecRecording: Long) {}
    fun onRecordingError(error: String) {}

    // Audio stream
    fun onSilenceFrame() {}
}
