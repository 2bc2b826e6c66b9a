package com.veldalia.codecinterface;

import io.github.jaredmdobson.concentus.OpusApplication;
import io.github.jaredmdobson.concentus.OpusDecoder;
import io.github.jaredmdobson.concentus.OpusEncoder;
import io.github.jaredmdobson.concentus.OpusException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the native library libopuscodec.so (outside code, not in the tree): the functions
 * behind the JNI methods of OpusDecoderWrapper and OpusEncoderWrapper, done by the pure-Java Opus
 * codec Concentus. A codec handle is a key into a table of codec objects; 0 means none.
 */
final class OpusCodecLibrary {
    private static final Map<Long, Codec> CODECS = new ConcurrentHashMap<>();
    private static final AtomicLong NEXT_HANDLE = new AtomicLong(1);

    private OpusCodecLibrary() {
    }

    /** 2 or a stereo AudioFormat channel mask (12) mean two channels; anything else is mono. */
    private static int channels(int channelConfig) {
        return channelConfig == 2 || channelConfig == 12 ? 2 : 1;
    }

    /** One Opus decoder or encoder with its channel count. */
    private static final class Codec {
        final Object opus;
        final int channels;

        Codec(Object opus, int channels) {
            this.opus = opus;
            this.channels = channels;
        }
    }

    private static long keep(Object opus, int channels) {
        long handle = NEXT_HANDLE.getAndIncrement();
        CODECS.put(handle, new Codec(opus, channels));
        return handle;
    }

    static long initDecoder(int sampleRate, int channelConfig, int audioFormat) {
        try {
            int channels = channels(channelConfig);
            return keep(new OpusDecoder(sampleRate, channels), channels);
        } catch (OpusException e) {
            return 0;
        }
    }

    /** Returns the number of samples per channel written to decoded, or -1 on error. */
    static int decode(byte[] encoded, short[] decoded, long handle) {
        Codec codec = CODECS.get(handle);
        if (codec == null || !(codec.opus instanceof OpusDecoder)) {
            return -1;
        }
        OpusDecoder decoder = (OpusDecoder) codec.opus;
        int frameSize = decoded.length / codec.channels;
        try {
            if (encoded == null || encoded.length == 0) {
                // A lost frame: the codec conceals it
                return decoder.decode(null, 0, 0, decoded, 0, frameSize, false);
            }
            return decoder.decode(encoded, 0, encoded.length, decoded, 0, frameSize, false);
        } catch (OpusException e) {
            return -1;
        }
    }

    static long initEncoder(int sampleRate, int channelConfig, int audioFormat) {
        try {
            int channels = channels(channelConfig);
            return keep(new OpusEncoder(sampleRate, channels, OpusApplication.OPUS_APPLICATION_VOIP), channels);
        } catch (OpusException e) {
            return 0;
        }
    }

    /** Returns the number of bytes written to encoded, or -1 on error. */
    static int encode(short[] audio, byte[] encoded, int bitrate, long handle) {
        Codec codec = CODECS.get(handle);
        if (codec == null || !(codec.opus instanceof OpusEncoder)) {
            return -1;
        }
        OpusEncoder encoder = (OpusEncoder) codec.opus;
        if (bitrate > 0) {
            encoder.setBitrate(bitrate);
        }
        try {
            return encoder.encode(audio, 0, audio.length / codec.channels, encoded, 0, encoded.length);
        } catch (OpusException e) {
            return -1;
        }
    }

    static boolean release(long handle) {
        return CODECS.remove(handle) != null;
    }
}
