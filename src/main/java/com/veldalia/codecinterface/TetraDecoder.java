/*
 * Implements BaseDecoder over native methods in the veldaliaCodec library, which the static block
 * loads when the class is first initialized. init stores the int handle from nativeInit, and
 * decode and silenceFrame pass that handle with the caller's buffers and return the native
 * boolean. release frees the handle and sets it to 0. The getters return fixed values: sizes 48
 * and 960, at 8000 Hz, mono, 16-bit PCM.
 */
package com.veldalia.codecinterface;

import android.media.AudioFormat;

import com.veldalia.utils.VeldaLiaLog;

public class TetraDecoder extends BaseDecoder
{
    private static int AUDIO_DATA_SIZE = 960;
    private static int ENCODED_DATA_SIZE = 48;

    private static int RECORD_SAMPLE_RATE = 8000;

    private static int RECORD_CHANNEL_CONFIG = AudioFormat.CHANNEL_CONFIGURATION_MONO;
    private static int RECORD_AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;

    private int mNativeDecoderPointer = 0;

    static
    {
        // If the library can't be found, System.loadLibrary throws UnsatisfiedLinkError out of
        // class initialization, and later uses of the class fail with NoClassDefFoundError. A
        // second load of the same library, such as the one in TetraEncoder, is ignored.
        System.loadLibrary( "veldaliaCodec" );
    }


    public boolean init()
    {
        VeldaLiaLog.i( "TetraDecoder : init" );
        int ret = nativeInit();

        VeldaLiaLog.i( "TetraDecoder : nativeInit returns : " + ret );
        mNativeDecoderPointer = ret;
        // Returns true whatever nativeInit returned, so the handle value shows only in the log.
        return true;
    }


    private native int nativeInit();


    public boolean decode( byte[] encodedSamples, byte[] decodedSamples )
    {
        return nativeDecode( mNativeDecoderPointer, encodedSamples, decodedSamples );
    }


    private native boolean nativeDecode( int nativeDecoderPointer,
                                         byte[] encodedSamples,
                                         byte[] decodedSamples );


    public boolean silenceFrame( byte[] decodedSamples )
    {
        return nativeSilenceFrame( mNativeDecoderPointer, decodedSamples );
    }


    private native boolean nativeSilenceFrame( int nativeDecoderPointer, byte[] decodedSamples );


    public void release()
    {
        VeldaLiaLog.i( "TetraDecoder : release" );
        nativeRelease( mNativeDecoderPointer );
        mNativeDecoderPointer = 0;
    }


    private native void nativeRelease( int nativeDecoderPointer );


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
