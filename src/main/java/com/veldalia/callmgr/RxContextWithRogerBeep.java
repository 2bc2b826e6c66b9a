package com.veldalia.callmgr;

import com.veldalia.core.R;
import com.veldalia.utils.VeldaLiaAppContext;
import com.veldalia.utils.VeldaLiaLog;
import com.veldalia.voice.VoiceFrame;
import com.veldalia.voice.VoiceFrame.FrameType;

import java.io.InputStream;

/**
 * Adds a raw Rx On sound before the first received frame and a raw Rx Off sound after the last.
 */
public class RxContextWithRogerBeep extends RxContext {


	/**
	 * Static, so the buffers are shared by all instances. They load on the first onStartPlaying
	 * and are dropped by any instance's destroy, then reloaded at the next start.
	 */
	private static byte[] mRxOnAudioBuffer = null; // Rx On sound buffer
	private static byte[] mRxOffAudioBuffer = null; // Rx Off sound buffer
	private boolean mInsertRxOnSound = false;
	private boolean mInsertRxOffSound = false;


	public RxContextWithRogerBeep() {
	}


	@Override
	public void close() {
		// Set before super.close so the drained-queue branch plays the Rx Off sound once before
		// stopping.
		mInsertRxOffSound = true;
		super.close();
	}

	

	@Override
    public void destroy() {
    	super.destroy();
    	
    	if(mRxOnAudioBuffer != null) {
    		mRxOnAudioBuffer = null;
    	}
    	if(mRxOffAudioBuffer != null) {
    		mRxOffAudioBuffer = null;
    	}
    }


	@Override
	public synchronized VoiceFrame onEncodedFrameRequested2()
	{
		
        VoiceFrame voiceFrame = new VoiceFrame();
		VeldaLiaLog.v("onEncodedFrameRequested on audio Rx Context " + mRxCtxId);


		if(mVoicePlayer == null) {
			VeldaLiaLog.w("onEncodedFrameRequested - Error, the voice player is null. It should not !!!");
			voiceFrame.frameType = FrameType.PLAYER_ERROR;
			return voiceFrame;
		}

		
		
		// Checked before the queue, so the Rx On sound plays even when no frame has arrived yet.
		if (mInsertRxOnSound && mRxOnAudioBuffer != null) {
			mInsertRxOnSound = false;
			voiceFrame.frameType = FrameType.RAW_AUDIO_FRAME;
			voiceFrame.frame = mRxOnAudioBuffer;
			return voiceFrame;			
		}
		

		if(mTxOffReceived && (mAudioFrameBuffer.size() == 0))
		{
			// The Rx Off sound takes one request, and the following request stops the player.
			if (mInsertRxOffSound && mRxOffAudioBuffer != null) {
				mInsertRxOffSound = false;
				voiceFrame.frameType = FrameType.RAW_AUDIO_FRAME;
				voiceFrame.frame = mRxOffAudioBuffer;
				return voiceFrame;			

			}
			mVoicePlayer.stopPlaying();
			voiceFrame.frameType = FrameType.NO_FRAME;
			return voiceFrame;
		}

		// Unlike the parent, a long idle run here does not set mLostContext.
		if(mAudioFrameBuffer.isEmpty()) {
			// nothing to play
			if (noStreamedFrameNb++ >= 100) {
				// No audio for more than 100 requested frames. Stop the player
				mVoicePlayer.stopPlaying();
				voiceFrame.frameType = FrameType.NO_FRAME;
				return voiceFrame;
			}
			voiceFrame.frameType = FrameType.NO_FRAME;
			return voiceFrame;
		}

		// reset the number number frame without audio counter
		noStreamedFrameNb = 0;


		voiceFrame.frame = mAudioFrameBuffer.poll() ;
		
		if(voiceFrame.frame == null) {
			voiceFrame.frameType = FrameType.NO_FRAME;
		} else {
			voiceFrame.frameType = FrameType.ENCODED_FRAME;
		}
		
		return voiceFrame;		
	}




	@Override
	public void onStartPlaying()
	{
		// The parent resets the idle counter. The load below runs only when a buffer is still
		// null.
		super.onStartPlaying();
		
		// play the Rx On sound first
		mInsertRxOnSound = true;
		if (mRxOnAudioBuffer == null) {
			int resId = R.raw.rx_on_12db;
			try {
				// Open the specified RAW Resource for reading.
				InputStream soundRaw = VeldaLiaAppContext.getContext().getResources().openRawResource(resId);
				try {
					// Create a byte array to contain the raw audio sound
					mRxOnAudioBuffer = new byte[soundRaw.available()];
					// Read the raw audio data
					soundRaw.read(mRxOnAudioBuffer);
				}
				finally {
					// Loading Complete; Close the RAW Resource
					soundRaw.close();
				}
			}
			catch (Exception e2) {
				VeldaLiaLog.e("onStartPlaying - Error : Unable to load the RxOn audio sound");				
			}
		}
	
		
		
		if (mRxOffAudioBuffer == null) {
			int resId = R.raw.rx_off_12db;
			try {
				// Open the specified RAW Resource for reading.
				InputStream soundRaw = VeldaLiaAppContext.getContext().getResources().openRawResource(resId);
				try {
					// Create a byte array to contain the raw audio sound
					mRxOffAudioBuffer = new byte[soundRaw.available()];
					// Read the raw audio data
					soundRaw.read(mRxOffAudioBuffer);
				}
				finally {
					// Loading Complete; Close the RAW Resource
					soundRaw.close();
				}
			}
			catch (Exception e2) {
				VeldaLiaLog.e("onStartPlaying - Error : Unable to load the RxOff audio sound");				
			}
		}
		
	}



} // class RxContextWithRogerBeep
