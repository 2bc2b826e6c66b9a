/*
 * Abstract encoder contract: init and release bracket encode, which reports success as a boolean,
 * and the getters give frame sizes and the audio format.
 */
package com.veldalia.codecinterface;

public abstract class BaseEncoder
{
    public abstract boolean init();
    public abstract void    release();
    public abstract boolean encode( byte[] audioSamples, byte[] encodedSamples );
    public abstract int     encodedDataSize();
    public abstract int     audioDataSize();
    public abstract int     sampleRate();
    public abstract int     channelConfig();
    public abstract int     audioFormat();
}
