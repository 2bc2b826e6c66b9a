/*
 * Plays ambience listening audio by fetching SOS frames on demand from an
 * IRxContextAmbienceListener instead of buffering them. The listener must be mapped before create,
 * which builds the player and a registered Bluetooth handler without starting playback.
 * startPlaying then sets the next frame id, turns SCO on and starts the player. Each player
 * request asks the listener for frame mNextFrameId and converts the answer into a VoiceFrame,
 * moving the id past the frame received. close releases the player and Bluetooth handler and
 * resets all state.
 */
package com.veldalia.callmgr;

import com.veldalia.bluetoothmgr.BluetoothHandler;
import com.veldalia.gtwinterface.attrs.AttrMuxedAudioFragmentFrame;
import com.veldalia.gtwinterface.attrs.AttrSOSFrame;
import com.veldalia.utils.VeldaLiaLog;
import com.veldalia.voice.IVoicePlayerListener;
import com.veldalia.voice.VoiceFrame;
import com.veldalia.voice.VoiceFrame.FrameType;
import com.veldalia.voice.VoicePlayer;

import java.util.List;

public class RxContextAmbience implements IVoicePlayerListener {


	private long mAmbienceCtxId = 0;

	/**
	 * Global id to request next. It advances only when the listener returns a frame, so a null
	 * answer makes the next request ask for the same id again.
	 */
	private int mNextFrameId = 0;

	/**
	 * Set only by a successful startPlaying. onStopPlaying leaves it unchanged; only stopPlaying
	 * and close clear it.
	 */
	private boolean mIsPlaying = false;
	
	// Media stuff : audio Player, Audio frames buffer ...
	protected VoicePlayer mVoicePlayer = null;
	

	// BluetoothHandler
	protected BluetoothHandler mBtHandler = null;
	
	private IRxContextAmbienceListener mCbkInterface = null;

	// constructor
    public RxContextAmbience() {
	}

	
	/**
	 * Type 20 carries one audio frame. Type 25 carries a muxed list whose entry 0 is the received
	 * audio and entry 1 the PTT audio; it is marked muxed only when the received part is present.
	 * Any other type, or a null SOS frame, yields NO_FRAME. For any non-null frame the next id
	 * becomes its global id plus one, e.g. global id 41 makes the next request ask for 42.
	 */
	private VoiceFrame addAudioFrame(AttrSOSFrame attrSOSFrame) {
				
		VoiceFrame voiceFrame = new VoiceFrame();
		if(attrSOSFrame != null) {
			if (attrSOSFrame.getSosFrameType() == 20) {
				
				voiceFrame.frame = attrSOSFrame.getSosFrameAudioFrame().getAudioFrame();
				if(voiceFrame.frame == null) {
					voiceFrame.frameType = FrameType.NO_FRAME;
				} else {
					voiceFrame.frameType = FrameType.ENCODED_FRAME;
				}
				
			} else if (attrSOSFrame.getSosFrameType() == 25) {
		        
				// Expects the muxed list to hold at least two entries, since both index 0 and
				// index 1 are read.
				List<AttrMuxedAudioFragmentFrame> attrMuxedAudioFragmentFrameList = attrSOSFrame.getSosFrameMuxedAudioFrame().getAttrMuxedAudioFragmentFrameList().get();
		        // RX audio fragment
				voiceFrame.frame = attrMuxedAudioFragmentFrameList.get(0).getAudioData();
				// PTT audio fragment
				voiceFrame.pttFrame = attrMuxedAudioFragmentFrameList.get(1).getAudioData();

				if(voiceFrame.frame == null) {
					voiceFrame.frameType = FrameType.NO_FRAME;
				} else {
					voiceFrame.frameType = FrameType.MUXED_ENCODED_FRAME;
				}			

			} else {
				voiceFrame.frameType = FrameType.NO_FRAME;
			}
			this.mNextFrameId = attrSOSFrame.getSosFrameGlobalId() + 1;
		} else {
			voiceFrame.frameType = FrameType.NO_FRAME;
		}
		
		return voiceFrame;		
		
	}


	public void close() {
		VeldaLiaLog.d("close Ambience Listening Rx Context (ctx Id = " + mAmbienceCtxId + ")");
		// Clearing the listener first makes any frame request arriving during or after close
		// return null.
		mCbkInterface = null;
		if (mVoicePlayer !=null)
		{
			mVoicePlayer.stopPlaying();
			mVoicePlayer = null;
		}
		if (mBtHandler !=null)
		{
			mBtHandler.deregisterHandler();
			mBtHandler = null;
		}
		mAmbienceCtxId = 0;
		mNextFrameId = 0;
		mIsPlaying = false;
		VeldaLiaLog.d("close Ambience Listening done OK");

	}


	public boolean create(long ctxId) {

        VeldaLiaLog.d("Create Ambience Listening Rx Context ...");
		if(mVoicePlayer != null) {
			VeldaLiaLog.e("RxContextAmbience.create - Error : The voice player has already been initialized. It should not !!");
			return false;
		}
		// create fails unless mapCallbackInterface was called before it.
		if (mCbkInterface == null) {
			VeldaLiaLog.e("RxContextAmbience.create - Error : the IRxContextAmbienceListener callback is not initialized");
			return false;
		}
		mAmbienceCtxId = ctxId;
		
		mVoicePlayer = new VoicePlayer();
		mBtHandler = new BluetoothHandler();
		mBtHandler.registerHandler();
		mVoicePlayer.mapCallbackInterface(RxContextAmbience.this);
		VeldaLiaLog.d("Ambience Listening Rx Context created OK (ctx Id = " + mAmbienceCtxId + ")");

		
        return true;
	}

	public boolean isPlaying() {
		return mIsPlaying;
	}


	public void mapCallbackInterface(IRxContextAmbienceListener listener){
		mCbkInterface = listener;
	}

	
	@Override
	public VoiceFrame onEncodedFrameRequested2() 
	{
		if (mCbkInterface != null) {
			AttrSOSFrame sosFrame = mCbkInterface.onSOSAudioFrameRequested(mNextFrameId);
			return addAudioFrame(sosFrame);
		}
		VeldaLiaLog.e("RxContextAmbience.onEncodedFrameRequested2 - Error : the IRxContextAmbienceListener callback is not initialized");
		// Unlike the other paths, this one returns null instead of a NO_FRAME VoiceFrame.
		return null;		
	}

	@Override
	public void onPlayingTime(long duration)
	{
	}


	@Override
	public void onStartPlaying()
	{
		VeldaLiaLog.i("RxContextAmbience.onStartPlaying - Ambience Context Id = " + mAmbienceCtxId);
	}




	@Override
	public void onStopPlaying()
	{
        VeldaLiaLog.i("RxContextAmbience.onStopPlaying - Ambience Context Id = " + mAmbienceCtxId);
		
		// set the SCO off
		if(mBtHandler != null) {
			mBtHandler.setSCOOff();
		}
	}


    /**
     * Uses the player without a null check, so it is valid only between create and close.
     */
    public void setPlayBothFrames(boolean playBothFrames) {
    	mVoicePlayer.setPlayBothFrames(playBothFrames);
	}


	public boolean startPlaying(int nextFrameId, boolean bBTConnected, boolean bAllowPlayingOnJBLKillerTracks, boolean bUseAudioMixedFrame) 
    {
		VeldaLiaLog.i("RxContextAmbience.startPlaying - Ambience Context Id = " + mAmbienceCtxId);
		// The id is stored even when already playing, so a repeated call repositions the stream
		// without restarting the player or touching SCO.
		mNextFrameId = nextFrameId;
		
		if (mIsPlaying) {
			VeldaLiaLog.d("RxContextAmbience.startPlaying - Player already playing. Ambience Context Id = " + mAmbienceCtxId);
			return true;
		}
		
		if(mBtHandler != null) {
			mBtHandler.setSCOOn();
		}

		if (mVoicePlayer.startPlaying(bBTConnected, bAllowPlayingOnJBLKillerTracks, bUseAudioMixedFrame)) {
			mIsPlaying = true;
		} else {
			VeldaLiaLog.e("RxContextAmbience.startPlaying - Error : Unable to start playing audio. Ambience Context Id = " + mAmbienceCtxId);
			mIsPlaying = false;
			// SCO was switched on before the attempt, so it is turned back off when the start
			// fails.
			if(mBtHandler != null) {
				mBtHandler.setSCOOff();
			}
		}

        return mIsPlaying;
	}

	public void stopPlaying() {
		VeldaLiaLog.i("RxContextAmbience.stopPlaying - Ambience Context Id = " + mAmbienceCtxId);
		mIsPlaying = false;
		// Like setPlayBothFrames, valid only between create and close.
		mVoicePlayer.stopPlaying();
	}



} // class RxContextAmbience
