/*
 * Abstract decoder contract: init and release bracket decode and silenceFrame, which report
 * success as booleans, and the getters give frame sizes and the audio format.
 */
package com.veldalia.codecinterface;

public abstract class BaseDecoder
{
    public abstract boolean  init();
    public abstract void release();
    public abstract boolean  decode( byte[] encodedSamples, byte[] decodedSamples );
    public abstract boolean  silenceFrame( byte[] audioSamples );
    public abstract int      encodedDataSize();
    public abstract int      audioDataSize();
    public abstract int      sampleRate();
    public abstract int      channelConfig();
    public abstract int      audioFormat();
}
