/*
 * Playback input unit: a type tag that starts as NO_FRAME, the main frame bytes, and optional
 * pttFrame bytes.
 */
package com.veldalia.voice;

public class VoiceFrame {

    public enum FrameType {
        RAW_AUDIO_FRAME,
        ENCODED_FRAME,
        MUXED_ENCODED_FRAME,
        PLAYER_ERROR,
        NO_FRAME
    }

    public FrameType frameType = FrameType.NO_FRAME;
    public byte[] frame = null;
    public byte[] pttFrame = null;
}
