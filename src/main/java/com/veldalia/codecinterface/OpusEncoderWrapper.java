/*
 * Holds one Opus encoder handle and a bitrate. init stores the bitrate and asks OpusCodecLibrary
 * for an encoder with the given rate, channel and format. The bitrate is not part of that call.
 * Instead it goes with every encode call, along with the handle, a short input frame and a byte
 * output buffer, and encode returns the library's int result unchanged. close releases the handle
 * and resets it to zero, and the getters return fixed constants.
 */
package com.veldalia.codecinterface;

import android.media.AudioFormat;

import com.veldalia.utils.VeldaLiaLog;

public class OpusEncoderWrapper
{
    private static int AUDIO_DATA_SIZE = 320;
    private static int ENCODED_DATA_SIZE = 200; 

    private static int RECORD_SAMPLE_RATE =  16000;

    /**
     * An input-side channel mask, where the decoder wrapper uses the output-side one.
     */
    private static int RECORD_CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO;
    private static int RECORD_AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;

    private long     mNativeEncoderPointer = 0;
    /**
     * Stays 0 until init runs, so an encode call before init sends bitrate 0.
     */
    private int      mBitrate = 0;

    // The native library libopuscodec is not in the tree: OpusCodecLibrary (stubs/) does its work.


    public void init( int sampleRate, int channelConfig, int audioFormat, int bitRate )
    {
        mBitrate = bitRate;
        mNativeEncoderPointer = nativeInitEncoder(sampleRate, channelConfig, audioFormat);
    }


    public long nativeInitEncoder( int sampleRate, int channelConfig, int audioFormat ) { return OpusCodecLibrary.initEncoder( sampleRate, channelConfig, audioFormat ); }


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


    public boolean nativeReleaseEncoder( long nativeEncoderPointer ) { return OpusCodecLibrary.release( nativeEncoderPointer ); }


    public int encode( short[] audioSamples, byte[] encodedSamples )
    {
        // Writes a debug log line once for every encoded frame.
        VeldaLiaLog.d( "encode - encoding with bitrate=" + mBitrate );
        return nativeEncodeBytes( audioSamples, encodedSamples, mBitrate, mNativeEncoderPointer );
    }


    public int  nativeEncodeBytes( short[] audioSamples,
                                          byte[]  encodedSamples,
                                          int     bitrate,
                                          long nativeEncoderPointer ) { return OpusCodecLibrary.encode( audioSamples, encodedSamples, bitrate, nativeEncoderPointer ); }


    public void close()
    {
        nativeReleaseEncoder( mNativeEncoderPointer );
        mNativeEncoderPointer = 0;
    }

}
