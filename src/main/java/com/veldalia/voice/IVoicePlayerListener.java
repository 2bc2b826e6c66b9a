/*
 * Callbacks through which a voice player pulls frames and reports playback progress.
 */
package com.veldalia.voice;

public interface IVoicePlayerListener {
    VoiceFrame onEncodedFrameRequested2();

    void onPlayingTime(long seconds);

    void onStartPlaying();

    void onStopPlaying();
}
