/*
 * Holds one encoder and at most one recorder per context. create and destroy manage the encoder,
 * startRecord and stopRecord the recorder and its thread, and the object's monitor guards both
 * fields. The recording thread owns the read-and-encode loop. It runs until mIsRecording turns
 * false, then releases the recorder itself and calls onStopRecording, so stopRecord only clears
 * the flag and waits. Subclasses supply getType and may override the empty listener callbacks.
 */
package com.veldalia.callmgr;

import android.media.AudioRecord;
import android.os.Process;

import com.veldalia.codecinterface.OpusEncoderWrapper;
import com.veldalia.settings.VeldaLiaSettingsProxy;
import com.veldalia.utils.VeldaLiaLog;
import com.veldalia.voice.IVoiceRecListener;

import java.util.Arrays;

/**
 * Transmit-side audio context, the counterpart of RxContext. startRecord(audioSource) records the
 * microphone on its own thread in frames of OpusEncoderWrapper.audioDataSize() samples, encodes each
 * frame with Opus and hands it to onEncodedFrame, which each context type sends its own way.
 */
public abstract class TxContext implements IVoiceRecListener {

	/**
	 * The value travels as arg1 of CallHandler.CallEvent.TX_FRAME (see ICallListener.onTxFrame).
	 */
	public enum Type {
		PTT(1),
		AMBIENCE(2);

		private final int value;

		Type(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	private OpusEncoderWrapper mEncoder = null;
	private AudioRecord mRecorder = null;
	private Thread mRecordThread = null;
	/**
	 * volatile because the recording thread polls it while other threads clear it in stopRecord.
	 */
	private volatile boolean mIsRecording = false;
	/**
	 * Incremented by the recording thread after each successful encode, and not reset between
	 * recordings.
	 */
	protected int mLocalFrameId = 0;

	public abstract Type getType();

	/**
	 * Prepares the encoder; the bitrate comes from the settings (codecBitrateLevel).
	 */
	public synchronized void create() {
		if (mEncoder == null) {
			mEncoder = new OpusEncoderWrapper();
			mEncoder.init(mEncoder.sampleRate(), mEncoder.channelConfig(), mEncoder.audioFormat(), VeldaLiaSettingsProxy.codecBitrateLevel());
		}
	}

	/**
	 * Stops a running recording and releases the encoder.
	 */
	public void destroy() {
		// Called outside the monitor, so the recording thread, which locks this to encode, can
		// finish its frame while it is joined.
		stopRecord();
		synchronized (this) {
			// If the thread outlives the one-second wait, the null check in recordLoop makes it
			// stop at its next frame instead of using a closed encoder.
			if (mEncoder != null) {
				mEncoder.close();
				mEncoder = null;
			}
		}
	}

	public int getLocalFrameId() {
		return mLocalFrameId;
	}

	public boolean isRecording() {
		return mIsRecording;
	}

	/**
	 * Starts recording from the given MediaRecorder.AudioSource (1 MIC, 7 VOICE_COMMUNICATION).
	 * A context that already records keeps its recording.
	 */
	public synchronized void startRecord(int audioSource) {
		if (mIsRecording) {
			VeldaLiaLog.w("TxContext.startRecord - already recording");
			return;
		}
		if (mEncoder == null) {
			create();
		}
		// Samples are 16-bit, so a frame of N samples takes 2N bytes. The buffer holds at least
		// four frames: 960 samples give 1920-byte frames and a 7680-byte buffer, unless the
		// platform minimum is larger.
		int frameBytes = mEncoder.audioDataSize() * 2;
		int minBufferSize = AudioRecord.getMinBufferSize(mEncoder.sampleRate(), mEncoder.channelConfig(), mEncoder.audioFormat());
		try {
			mRecorder = new AudioRecord(audioSource, mEncoder.sampleRate(), mEncoder.channelConfig(), mEncoder.audioFormat(), Math.max(minBufferSize, frameBytes * 4));
		} catch (RuntimeException e) {
			mRecorder = null;
		}
		// A constructor exception and an uninitialised state take the same path. mIsRecording
		// stays false, so a later startRecord can try again.
		if (mRecorder == null || mRecorder.getState() != AudioRecord.STATE_INITIALIZED) {
			VeldaLiaLog.e("TxContext.startRecord - Error : the recorder could not be initialised");
			releaseRecorder();
			onRecordingError("Recorder init failure");
			return;
		}
		mRecorder.startRecording();
		mIsRecording = true;
		// The flag is set before the thread starts, so the loop condition in recordLoop sees true.
		mRecordThread = new Thread(this::recordLoop, "VeldaLia AudioRecording Thread");
		mRecordThread.start();
	}

	/**
	 * Stops the recording and waits for the recording thread to end.
	 */
	public void stopRecord() {
		Thread thread;
		synchronized (this) {
			if (!mIsRecording) {
				return;
			}
			mIsRecording = false;
			thread = mRecordThread;
			mRecordThread = null;
		}
		// A join from the recording thread itself, for example from one of its callbacks, would
		// only block it for the full second.
		if (thread != null && thread != Thread.currentThread()) {
			try {
				thread.join(1000);
			} catch (InterruptedException e) {
				// Restores the interrupt flag for the caller.
				Thread.currentThread().interrupt();
			}
		}
	}

	private synchronized void releaseRecorder() {
		if (mRecorder != null) {
			if (mRecorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
				mRecorder.stop();
			}
			mRecorder.release();
			mRecorder = null;
		}
	}

	private void recordLoop() {
		Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
		// The buffers are allocated once per recording. Each encoded frame is copied, so the
		// receiver can keep its array while this buffer is reused.
		short[] samples = new short[mEncoder.audioDataSize()];
		byte[] encoded = new byte[mEncoder.encodedDataSize()];
		long startTime = System.currentTimeMillis();
		long lastSecond = 0;
		onStartRecording();
		while (mIsRecording) {
			int read = 0;
			// A frame is encoded only once it is full
			while (mIsRecording && read < samples.length) {
				// read may return fewer samples than asked, so the inner loop fills the frame
				// piece by piece. A negative value is an error code and ends the recording.
				int n = mRecorder.read(samples, read, samples.length - read);
				if (n < 0) {
					VeldaLiaLog.e("TxContext.recordLoop - AudioRecord.read error " + n);
					mIsRecording = false;
					onRecordingError("Recorder read error " + n);
					break;
				}
				read += n;
			}
			// A partial frame means the recording stopped or a read failed; it is dropped.
			if (read < samples.length) {
				break;
			}
			int length;
			// Encoding under the monitor keeps destroy from closing the encoder mid-frame; a null
			// encoder means destroy already ran.
			synchronized (this) {
				if (mEncoder == null) {
					break;
				}
				length = mEncoder.encode(samples, encoded);
			}
			if (length > 0) {
				mLocalFrameId++;
				onEncodedFrame(Arrays.copyOf(encoded, length), length, rms(samples));
			} else {
				VeldaLiaLog.e("TxContext.recordLoop - encoding error " + length);
			}
			long seconds = (System.currentTimeMillis() - startTime) / 1000;
			// Fires at most once per elapsed whole second, with the number of seconds since the
			// loop began.
			if (seconds > lastSecond) {
				lastSecond = seconds;
				onRecordingTime(seconds);
			}
		}
		// Cleanup runs on this thread whichever way the loop ended.
		releaseRecorder();
		onStopRecording();
	}

	/**
	 * Root mean square of a frame: samples 3 and -4 give sqrt((9+16)/2) ≈ 3.54, truncated to 3. A
	 * full-scale frame of -32768 gives 32768, which the cap keeps from wrapping.
	 */
	private static short rms(short[] samples) {
		double sum = 0;
		for (short sample : samples) {
			sum += (double) sample * sample;
		}
		return (short) Math.min(Short.MAX_VALUE, Math.sqrt(sum / samples.length));
	}

	@Override
	public void onVoiceDetectionStatus(boolean voiceDetected) {
	}

	@Override
	public void onStartRecording() {
	}

	@Override
	public void onStopRecording() {
	}

	@Override
	public void onRecordingTime(long numOfSecRecording) {
	}

	@Override
	public void onSilenceFrame() {
	}

	@Override
	public void onRecordingError(String error) {
		// Called from the recording thread on read errors and from the caller's thread, inside the
		// monitor, when initialisation fails.
		CallManager.get().onTxRecordingError(error);
	}
}
