/*
 * Implements BaseEncoder over native methods in the veldaliaCodec library, which the static block
 * loads when the class is initialized. init keeps the int handle from nativeInit. encode passes
 * that handle with the raw frame and the output buffer, and returns the native boolean. release
 * frees the handle and resets it to 0. The getters return the same fixed sizes and format as
 * TetraDecoder.
 */
package com.veldalia.codecinterface;

import android.media.AudioFormat;

import com.veldalia.utils.VeldaLiaLog;

public class TetraEncoder extends BaseEncoder
{
    private static int AUDIO_DATA_SIZE = 960;
    private static int ENCODED_DATA_SIZE = 48;

    private static int RECORD_SAMPLE_RATE = 8000;

    private static int RECORD_CHANNEL_CONFIG = AudioFormat.CHANNEL_CONFIGURATION_MONO;
    private static int RECORD_AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;

    private int mNativeEncoderPointer = 0;

    static
    {
        System.loadLibrary( "veldaliaCodec" );
    }


    public boolean init()
    {
        VeldaLiaLog.i( "TetraEncoder : init" );
        int ret = nativeInit();

        VeldaLiaLog.i( "TetraEncoder : nativeInit returns : " + ret );
        // init reports true for any returned value, so this log line is the only place the value
        // from nativeInit can be seen.
        mNativeEncoderPointer = ret;
        return true;
    }


    private native int nativeInit();


    public boolean encode( byte[] rawSamples, byte[] decodedSamples )
    {
        return nativeEncode( mNativeEncoderPointer, rawSamples, decodedSamples );
    }


    public void release()
    {
        VeldaLiaLog.i( "TetraEncoder : release" );
        nativeRelease( mNativeEncoderPointer );
        // Zeroing stops the freed handle value from being passed to encode or release again.
        mNativeEncoderPointer = 0;
    }


    private native boolean nativeEncode( int nativeEncoderPointer,
                                         byte[] rawSamples,
                                         byte[] decodedSamples );


    private native void nativeRelease( int nativeEncoderPointer );


    public int encodedDataSize()
    {
        return ENCODED_DATA_SIZE;
    }


    public int audioDataSize()
    {
        return AUDIO_DATA_SIZE;
    }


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

}
