/*
 * Plays voice audio by pulling frames from a listener on a dedicated urgent-priority thread and
 * writing samples to a voice-call AudioTrack. startPlaying sets up two decoders, then the track
 * with optional speaker routing and mode switch, then starts the thread. The thread loops while
 * mIsPlaying, decoding, mixing, boosting and writing each frame and reporting elapsed seconds.
 * stopPlaying only resets routing and clears the flag; the thread then calls onStopPlaying and
 * release, which restores the mode and frees the track and decoders. Loop passes and the build and
 * free steps lock the player instance, so a frame is never written while these run.
 */
package com.veldalia.voice;

import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Process;
import android.text.format.Time;

import com.veldalia.bluetoothmgr.BluetoothHandler;
import com.veldalia.codecinterface.OpusDecoderWrapper;
import com.veldalia.settings.VeldaLiaSettingsProxy;
import com.veldalia.utils.VeldaLiaAppContext;
import com.veldalia.utils.VeldaLiaLog;


public class VoicePlayer {
    /**
     * startPlaying refuses to start while this is null, and the loop asks it for a frame on every
     * pass.
     */
    private IVoicePlayerListener mCbkInterface = null;
    private AudioTrack mPlayer = null;
    private OpusDecoderWrapper mDecoder = null;
    /**
     * Wall-clock milliseconds at playback start and at the last onPlayingTime report;
     * resetPlayingTime sets both.
     */
    private long mStartMSecond = 0;
    private long mLastMSecond = 0;
    /**
     * Loop condition of the play thread; startPlaying sets it after play(), and stopPlaying or
     * releasePlayer clear it.
     */
    private boolean mIsPlaying = false;
    private boolean mEnableAudioBoost = false;
    /**
     * When true and a frame carries pttFrame, both decoded streams are averaged into one.
     */
    private boolean playBothFrames = true;
    private Thread mPlayThread = null;
    private OpusDecoderWrapper mPTTDecoder = null;

    /**
     * Runs until mIsPlaying turns false or a frame can't be played; on leaving the loop it resets
     * routing if needed, then calls onStopPlaying and release.
     */
    private void AudioPlayingThreadLoop2() {
        // With no decoder the thread ends at once, with no start or stop callbacks and no release.
        if (this.mDecoder == null) {
            VeldaLiaLog.e("AudioPlayingThreadLoop is starting without Decoder. isPlaying = " + this.mIsPlaying);
            return;
        }
        Time time = new Time();
        short[] samples = new short[this.mDecoder.audioDataSize()];
        VeldaLiaLog.i("AudioPlayingThreadLoop is starting for threadId = " + Process.myTid());
        // Starting the clock here puts the first onPlayingTime about one second after the loop
        // begins.
        resetPlayingTime();
        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
        IVoicePlayerListener listener = this.mCbkInterface;
        if (listener != null) {
            listener.onStartPlaying();
        }
        while (this.mIsPlaying) {
            // Each pass holds the player's lock, so the synchronized build and release methods
            // wait until the current frame is written.
            synchronized (this) {
                time.setToNow();
                // normalize returns epoch milliseconds; with start 10000, last report 11000 and
                // now 12050, the 1000 ms test passes, mLastMSecond becomes 12050 and seconds is
                // (12050 - 10000) / 1000 = 2.
                long normalize = time.normalize(false);
                if (normalize >= this.mLastMSecond + 1000) {
                    this.mLastMSecond = normalize;
                    long seconds = (normalize - this.mStartMSecond) / 1000;
                    VeldaLiaLog.v("Playing for " + seconds + " seconds");
                    IVoicePlayerListener timeListener = this.mCbkInterface;
                    // The flag is rechecked so no time report goes out after stopPlaying has
                    // cleared it.
                    if (timeListener != null && this.mIsPlaying) {
                        timeListener.onPlayingTime(seconds);
                    }
                }
                VoiceFrame frame = this.mCbkInterface.onEncodedFrameRequested2();
                // A null frame or a missing track ends the loop, which leads to the cleanup after
                // it.
                if (frame == null) {
                    VeldaLiaLog.e("AudioPlayingThreadLoop2 - Error : null frame returned by onEncodedFrameRequested");
                    break;
                } else if (this.mPlayer == null) {
                    VeldaLiaLog.e("AudioPlayingThreadLoop2 - Error : The player is null. It should not !!!");
                    break;
                } else {
                    int written;
                    try {
                        VoiceFrame.FrameType frameType = frame.frameType;
                        if (frameType == VoiceFrame.FrameType.NO_FRAME) {
                            // An empty input buffer is covered by one frame of silence, so the
                            // track keeps receiving data at the normal frame size.
                            VeldaLiaLog.i("Playing audio - Blank frame inserted (input audio frame buffer empty)");
                            for (int i = 0; i < this.mDecoder.audioDataSize(); i++) {
                                samples[i] = 0;
                            }
                            written = this.mPlayer.write(samples, 0, this.mDecoder.audioDataSize());
                        } else if (frameType == VoiceFrame.FrameType.ENCODED_FRAME || frameType == VoiceFrame.FrameType.MUXED_ENCODED_FRAME) {
                            // The decode result is used below as the number of samples to write.
                            int decode = this.mDecoder.decode(frame.frame, samples);
                            if (frame.pttFrame != null && this.playBothFrames) {
                                short[] pttSamples = new short[this.mDecoder.audioDataSize()];
                                this.mPTTDecoder.decode(frame.pttFrame, pttSamples);
                                // Halving before adding keeps the sum in short range: 30000 and
                                // 20000 mix to 15000 + 10000 = 25000 rather than 50000.
                                for (int i = 0; i < this.mDecoder.audioDataSize(); i++) {
                                    samples[i] = (short) ((samples[i] / 2) + (pttSamples[i] / 2));
                                }
                            }
                            // The multiplier is read from settings on each frame and applies only
                            // if startPlaying enabled boost and it isn't 1.
                            float audioBoostMultiplier = VeldaLiaSettingsProxy.audioBoostMultiplier();
                            if (audioBoostMultiplier != 1.0f && this.mEnableAudioBoost) {
                                for (int i = 0; i < this.mDecoder.audioDataSize(); i++) {
                                    float f = samples[i] * audioBoostMultiplier;
                                    // Products past the 16-bit range are clamped: 20000 times 2.0
                                    // gives 40000, which is stored as 32767.
                                    if (f > 32767.0f) {
                                        samples[i] = Short.MAX_VALUE;
                                    } else if (f < -32768.0f) {
                                        samples[i] = Short.MIN_VALUE;
                                    } else {
                                        samples[i] = (short) f;
                                    }
                                }
                            }
                            VeldaLiaLog.d("AudioPlayingThreadLoop2 - decoded = " + decode);
                            written = this.mPlayer.write(samples, 0, decode);
                            VeldaLiaLog.d("AudioPlayingThreadLoop2 - nbBytesPlayed = " + written);
                        } else if (frameType == VoiceFrame.FrameType.RAW_AUDIO_FRAME) {
                            byte[] rawFrame = frame.frame;
                            written = this.mPlayer.write(rawFrame, 0, rawFrame.length);
                        } else {
                            // PLAYER_ERROR, or a frame with a null type, ends playback.
                            VeldaLiaLog.e("AudioPlayingThreadLoop2 - Playing Error : Playing is stopped");
                            break;
                        }
                    } catch (Exception e) {
                        VeldaLiaLog.e("AudioPlayingThreadLoop2 - Exception on mPlayer.write", e);
                        break;
                    }
                    // Write error codes are only logged; the loop carries on with the next frame.
                    if (written == AudioTrack.ERROR_INVALID_OPERATION) {
                        VeldaLiaLog.e("AudioTrack.write() : ERROR_INVALID_OPERATION");
                    } else if (written == AudioTrack.ERROR_BAD_VALUE) {
                        VeldaLiaLog.e("AudioTrack.write() : ERROR_BAD_VALUE");
                    }
                }
            }
        }
        VeldaLiaLog.i("Playing has been requested to stop : Audio Playing Thread ended for threadId = " + Process.myTid());
        // A flag that is still true means the loop broke on its own, not through stopPlaying, so
        // the speaker and media-mute reset that stopPlaying does is done here instead.
        if (this.mIsPlaying) {
            AudioManager audioManager = VeldaLiaAppContext.getAudioManager();
            if (audioManager != null) {
                audioManager.setSpeakerphoneOn(false);
            }
            unmuteMediaAudio();
        }
        IVoicePlayerListener stopListener = this.mCbkInterface;
        if (stopListener != null) {
            stopListener.onStopPlaying();
        }
        // release also clears mPlayer and mIsPlaying, so startPlaying can be called again
        // afterwards.
        release();
    }

    public static void runAudioLoop(VoicePlayer voicePlayer) {
        voicePlayer.AudioPlayingThreadLoop2();
    }

    /**
     * Creates the main decoder and the pttFrame decoder, each mono and set up with its own sample
     * rate and frame size; fails if a decoder already exists.
     */
    private synchronized boolean initDecoder() {
        if (this.mDecoder != null) {
            VeldaLiaLog.e("initDecoder Error : Decoder already instanciated. It should not !!!!");
            return false;
        }
        this.mDecoder = new OpusDecoderWrapper();
        this.mDecoder.init(this.mDecoder.sampleRate(), 1, this.mDecoder.audioDataSize());
        this.mPTTDecoder = new OpusDecoderWrapper();
        this.mPTTDecoder.init(this.mPTTDecoder.sampleRate(), 1, this.mPTTDecoder.audioDataSize());
        return true;
    }

    /**
     * Builds a streaming voice-call AudioTrack from the decoder's rate, channel layout and format;
     * if the track fails to initialize, it releases the track and undoes the speaker and mode
     * changes before returning false.
     */
    private synchronized boolean initPlayer(boolean useSpeaker) {
        OpusDecoderWrapper decoder = this.mDecoder;
        if (decoder == null) {
            VeldaLiaLog.e("initPlayer Error : The Decoder is not instanciated");
            return false;
        }
        // getMinBufferSize gives a negative error code instead of a size when the format is
        // unsupported or the output can't be queried.
        int minBufferSize = AudioTrack.getMinBufferSize(decoder.sampleRate(), this.mDecoder.channelConfig(), this.mDecoder.audioFormat());
        if (minBufferSize == AudioTrack.ERROR_BAD_VALUE) {
            VeldaLiaLog.e("initPlayer Error : Player config not supported by the hardware or invalid parameters");
            return false;
        } else if (minBufferSize == AudioTrack.ERROR) {
            VeldaLiaLog.e("initPlayer Error : Unable to query the hardware for its output properties");
            return false;
        } else {
            VeldaLiaLog.i("Playing Configuration supported. MinBuSize = " + minBufferSize + " bytes");
            // The buffer is set to exactly the minimum size.
            this.mPlayer = new AudioTrack(AudioManager.STREAM_VOICE_CALL, this.mDecoder.sampleRate(), this.mDecoder.channelConfig(), this.mDecoder.audioFormat(), minBufferSize, AudioTrack.MODE_STREAM);
            BluetoothHandler bluetoothHandler = new BluetoothHandler();
            AudioManager audioManager = VeldaLiaAppContext.getAudioManager();
            if (audioManager != null) {
                // The speaker is used only when requested and neither a Bluetooth nor a wired
                // headset is connected.
                if (useSpeaker && !bluetoothHandler.isBluetoothHeadsetConnected() && !audioManager.isWiredHeadsetOn()) {
                    audioManager.setSpeakerphoneOn(true);
                }
                // The mode switch depends on a setting; release and the failure branch below undo
                // it under the same setting.
                if (VeldaLiaSettingsProxy.voicePlayerChangeAudioManagerMode()) {
                    audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                    VeldaLiaLog.i("initPlayer AudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION)");
                }
            }
            if (this.mPlayer == null) {
                VeldaLiaLog.e("initPlayer Error : Unable to create an AudioTrack instance");
                return false;
            } else if (this.mPlayer.getState() != AudioTrack.STATE_INITIALIZED) {
                VeldaLiaLog.e("initPlayer Error : The AudioTrack state is not STATE_INITIALIZED");
                this.mPlayer.release();
                this.mPlayer = null;
                if (audioManager != null) {
                    audioManager.setSpeakerphoneOn(false);
                    if (VeldaLiaSettingsProxy.voicePlayerChangeAudioManagerMode()) {
                        audioManager.setMode(AudioManager.MODE_NORMAL);
                    }
                }
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Restores MODE_NORMAL when the mode-switch setting is on, then frees the track and after it
     * the decoders.
     */
    private void release() {
        AudioManager audioManager = VeldaLiaAppContext.getAudioManager();
        if (VeldaLiaSettingsProxy.voicePlayerChangeAudioManagerMode() && audioManager != null) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
            VeldaLiaLog.i("release AudioManager.setMode(AudioManager.MODE_NORMAL)");
        }
        releasePlayer();
        releaseDecoder();
    }

    private synchronized void releaseDecoder() {
        if (this.mDecoder != null) {
            VeldaLiaLog.i("releaseDecoder ...");
            this.mDecoder.close();
            this.mDecoder = null;
            this.mPTTDecoder.close();
            this.mPTTDecoder = null;
            VeldaLiaLog.i("releaseDecoder done");
        }
    }

    /**
     * Stops and frees the track, clears the loop flag and drops the thread reference; with no
     * track it only logs.
     */
    private synchronized void releasePlayer() {
        if (this.mPlayer != null) {
            VeldaLiaLog.i("releasePlayer ...");
            this.mIsPlaying = false;
            this.mPlayer.stop();
            this.mPlayer.release();
            this.mPlayer = null;
            this.mPlayThread = null;
            VeldaLiaLog.i("releasePlayer done");
        } else {
            VeldaLiaLog.w("releasePlayer : player not running !");
        }
    }

    private void resetPlayingTime() {
        Time time = new Time();
        time.setToNow();
        long normalize = time.normalize(false);
        this.mStartMSecond = normalize;
        this.mLastMSecond = normalize;
    }

    private void unmuteMediaAudio() {
        // When received audio plays on the music stream, its mute state is left alone.
        if (VeldaLiaSettingsProxy.rxAudioStream() == AudioManager.STREAM_MUSIC) {
            return;
        }
        AudioManager audioManager = VeldaLiaAppContext.getAudioManager();
        if (audioManager != null) {
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
        }
    }

    /**
     * Reads the loop flag, which turns false as soon as stopPlaying runs, before the thread has
     * finished its cleanup.
     */
    public boolean isPlaying() {
        return this.mIsPlaying;
    }

    public void mapCallbackInterface(IVoicePlayerListener listener) {
        this.mCbkInterface = listener;
    }

    public void setPlayBothFrames(boolean playBothFrames) {
        this.playBothFrames = playBothFrames;
    }

    /**
     * Returns false if a track already exists, no listener is set, or decoder or track setup
     * fails; after a track failure the decoders are freed again.
     */
    public synchronized boolean startPlaying(boolean useSpeaker, boolean enableAudioBoost, boolean setMaxVolume) {
        VeldaLiaLog.i("startPlaying");
        if (this.mPlayer != null) {
            VeldaLiaLog.w("startPlaying Warning : Player already instanciated and running");
            return false;
        } else if (this.mCbkInterface == null) {
            VeldaLiaLog.w("startPlaying Error : No Player Listener has been defined");
            return false;
        } else {
            this.mEnableAudioBoost = enableAudioBoost;
            if (!initDecoder()) {
                VeldaLiaLog.e("startPlaying Error : Decoder init failure");
                return false;
            } else if (!initPlayer(useSpeaker)) {
                VeldaLiaLog.e("startPlaying Error : Player init failure");
                releaseDecoder();
                return false;
            } else {
                // play() and the flag come before the thread starts, so the loop condition already
                // holds on its first check.
                this.mPlayer.play();
                this.mIsPlaying = true;
                this.mPlayThread = new Thread(this::AudioPlayingThreadLoop2, "VeldaLia AudioPlaying Thread");
                AudioManager audioManager = VeldaLiaAppContext.getAudioManager();
                if (audioManager != null && setMaxVolume) {
                    audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), 0);
                }
                this.mPlayThread.start();
                return true;
            }
        }
    }

    /**
     * Does not wait for the thread: it resets speaker and media mute, then clears the flag so the
     * loop exits after its current frame and releases everything itself.
     */
    public void stopPlaying() {
        if (this.mPlayer != null) {
            VeldaLiaLog.i("stopPlaying requested");
            AudioManager audioManager = VeldaLiaAppContext.getAudioManager();
            if (audioManager != null) {
                audioManager.setSpeakerphoneOn(false);
            }
            unmuteMediaAudio();
            this.mIsPlaying = false;
            return;
        }
        VeldaLiaLog.i("stopPlaying : player not running !");
    }
}
