/*
 * Holds one Opus decoder handle from OpusCodecLibrary. init asks the library for a decoder with
 * the given rate, channel and format, and keeps the returned handle. decode passes each encoded
 * frame and a short output buffer to the library with that handle, and returns the library's int
 * result unchanged. close releases the handle and resets it to zero. The getters return fixed
 * constants, not the values passed to init.
 */
package com.veldalia.codecinterface;

import android.media.AudioFormat;

public class OpusDecoderWrapper
{
    /**
     * Public and not final, so an assignment anywhere changes the size that every instance
     * reports.
     */
    public static int AUDIO_DATA_SIZE = 320;
    private static int ENCODED_DATA_SIZE = 200; 

    private static int RECORD_SAMPLE_RATE =  16000;

    private static int RECORD_CHANNEL_CONFIG = AudioFormat.CHANNEL_OUT_MONO;
    private static int RECORD_AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;

    /**
     * Zero until init runs and again after close, and decode passes whatever value is stored here.
     */
    private long mNativeDecoderPointer = 0;

    /**
     * Runs once, on first use of the class. The encoder wrapper loads the same library, and a
     * repeat load is ignored.
     */
    // The native library libopuscodec is not in the tree: OpusCodecLibrary (stubs/) does its work.


    public void init( int sampleRate, int channelConfig, int audioFormat )
    {
        mNativeDecoderPointer = nativeInitDecoder( sampleRate, channelConfig, audioFormat );
        
    }


    public long nativeInitDecoder( int sampleRate, int channelConfig, int audioFormat ) { return OpusCodecLibrary.initDecoder( sampleRate, channelConfig, audioFormat ); }


    public int sampleRate()
    {
        return RECORD_SAMPLE_RATE;
    }


    public int channelConfig()
    {
        return RECORD_CHANNEL_CONFIG;
    }


    public int audioFormat()
    {
        return RECORD_AUDIO_FORMAT;
    }


    public int encodedDataSize()
    {
        return ENCODED_DATA_SIZE;
    }


    public int audioDataSize()
    {
        return AUDIO_DATA_SIZE;
    }


    public boolean nativeReleaseDecoder( long nativeDecoderPointer ) { return OpusCodecLibrary.release( nativeDecoderPointer ); }


    public int decode( byte[] encodedSamples, short[] decodedSamples )
    {
        return nativeDecodeBytes( encodedSamples, decodedSamples, mNativeDecoderPointer );
    }


    public int  nativeDecodeBytes( byte[] encodedSamples, short[] decodedSamples, long nativeDecoderPointer ) { return OpusCodecLibrary.decode( encodedSamples, decodedSamples, nativeDecoderPointer ); }


    public void close()
    {
        nativeReleaseDecoder( mNativeDecoderPointer );
        mNativeDecoderPointer = 0;
    }
}
