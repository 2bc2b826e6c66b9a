/*
 * Buffers the encoded audio frames of one received call stream and feeds them to a VoicePlayer,
 * which pulls them back through the IVoicePlayerListener callbacks implemented here. Either create
 * overload records the ids and runs init, which builds the frame queue and player, registers this
 * object as the player's callback and starts playback. Bluetooth SCO is switched on only if that
 * start succeeds. addAudioFrame queues incoming frames and onEncodedFrameRequested2 dequeues one
 * per request; both, and destroy, are synchronized, so the queue is only touched under this
 * object's lock. close marks the end of transmission; the player then drains the queue and stops,
 * and onStopPlaying reports RX_STOP_PLAYING and tears everything down.
 */
package com.veldalia.callmgr;

import com.veldalia.bluetoothmgr.BluetoothHandler;
import com.veldalia.gtwinterface.attrs.AttrAudioFrame;
import com.veldalia.gtwinterface.messages.call.MsgTxOnInd2;
import com.veldalia.localdbmgr.LocalDBHandler;
import com.veldalia.utils.VeldaLiaLog;
import com.veldalia.voice.IVoicePlayerListener;
import com.veldalia.voice.VoiceFrame;
import com.veldalia.voice.VoiceFrame.FrameType;
import com.veldalia.voice.VoicePlayer;

import java.util.LinkedList;

public class RxContext implements IVoicePlayerListener {

	// Local database handler
	private LocalDBHandler mLocalDBHandler = null;


	// Media stuff : audio Player, Audio frames buffer ...
	protected VoicePlayer mVoicePlayer = null;
	/**
	 * Context id from create; used in logs and copied into the RxInfo sent when playback stops.
	 */
	protected long mRxCtxId = 0;
	private long mEventId = 0;
	private long mediaAttachmentId = 0;
	/**
	 * Count of frames accepted by addAudioFrame; destroy does not reset it.
	 */
	private int  totalFrameNumber = 0;
	protected LinkedList<byte[]> mAudioFrameBuffer = null; // audio frame buffer
	/**
	 * Set by close; once true, the next request that finds the queue empty stops the player
	 * instead of waiting for more audio.
	 */
	protected boolean mTxOffReceived = false; // indicate if the Tx Off has been received
	/**
	 * Consecutive frame requests answered with an empty queue; reset to zero when a frame is
	 * dequeued or when playback starts.
	 */
	protected int noStreamedFrameNb = 0;
	protected boolean mLostContext = false;

	// BluetoothHandler
	protected BluetoothHandler mBtHandler = null;

	// constructor
    public RxContext() {
	}

	/**
	 * Drops the frame and returns false when called before create or after destroy, because the
	 * queue and player are null then. Otherwise it appends the payload, which may itself be null,
	 * and counts it.
	 */
	public synchronized boolean addAudioFrame(AttrAudioFrame attrAudioFrame) {
		if(mAudioFrameBuffer == null) {
			VeldaLiaLog.v("Add Audio Frame to audio Rx Context " + mRxCtxId + " - Error : The frame buffer is null. It should not");
			return false;
		}
		if(mVoicePlayer == null) {
			VeldaLiaLog.v("Add Audio Frame to audio Rx Context " + mRxCtxId + " - Error : The voice player is null. It should not");
			return false;
		}
		
		if(attrAudioFrame == null) {
			VeldaLiaLog.v("Add Audio Frame to audio Rx Context " + mRxCtxId + " - Error : attrAudioFrame is null. It should not");
			return false;
		}
		
		VeldaLiaLog.v("Add Audio Frame to audio Rx Context " + mRxCtxId + " - " + mAudioFrameBuffer.size() + " frames in queue");
		
		mAudioFrameBuffer.add(attrAudioFrame.getAudioFrame());
		totalFrameNumber = totalFrameNumber + 1;
		return true;
	}


	public void close() {
		VeldaLiaLog.d("Close audio Rx Context " + mRxCtxId);
		mTxOffReceived = true;
	}


	/**
	 * Rejects a second create while a player exists. This overload leaves mediaAttachmentId
	 * unchanged and passes false for playing on all tracks.
	 */
	public boolean create(MsgTxOnInd2 signal, boolean bBTConnected) {

        VeldaLiaLog.d("Create audio Rx Context " + signal.contextId());
		if(mVoicePlayer != null) {
			VeldaLiaLog.e("Create - Error : The voice player has already been initialized. It should not !!");
			return false;
		}

		mRxCtxId = signal.contextId();
		mEventId = signal.eventId();

		// Initialize the Rx Context
	    init(bBTConnected, false);

        return true;
	}


    /**
     * Nulling the player and queue at the end makes addAudioFrame reject frames and lets create
     * run again on this object.
     */
    public synchronized void destroy() {
	    VeldaLiaLog.d("Destroy audio Rx Context " + mRxCtxId);
		if(mVoicePlayer != null)
			mVoicePlayer.stopPlaying();
        if (mAudioFrameBuffer != null)
			mAudioFrameBuffer.clear();               

		if(mBtHandler != null) {
			mBtHandler.deregisterHandler();
		}

		if(mLocalDBHandler != null) {
			mLocalDBHandler.deregisterHandler();
		}
		
		
		mVoicePlayer = null;
		mAudioFrameBuffer = null;

		mBtHandler = null;
		
		mLocalDBHandler = null;
    }



	public long eventId() {
		return mEventId;
	}
	
	public int getTotalFrameNumber() {
		return totalFrameNumber;
	}
	
	public boolean isLostContext() 
	{
		return mLostContext;
	}
	

	public boolean isPlaying() {
		if(mVoicePlayer != null) {
			return mVoicePlayer.isPlaying();
		}

		return false;
	}
	
	public long mediaAttachmentId() 
	{
		return mediaAttachmentId;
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

		// The queue is not null-checked because the player is never non-null without it: init
		// builds both and destroy nulls both.
		if(mTxOffReceived && (mAudioFrameBuffer.isEmpty()))
		{
			mVoicePlayer.stopPlaying();
			voiceFrame.frameType = FrameType.NO_FRAME;
			return voiceFrame;
		}

		// The post-increment compares the counter before it grows. Starting from 0, requests 1 to
		// 100 see 0 to 99 and only wait; the 101st consecutive empty request stops the player and
		// marks the context lost.
		if(mAudioFrameBuffer.isEmpty()) {
			// nothing to play
			if (noStreamedFrameNb++ >= 100) {
				// No audio for more than 100 requested frames. Stop the player
				mVoicePlayer.stopPlaying();
				mLostContext = true;
			}
			voiceFrame.frameType = FrameType.NO_FRAME;
			return voiceFrame;
		}

		// reset the number number frame without audio counter
		noStreamedFrameNb = 0;


		voiceFrame.frame = mAudioFrameBuffer.poll() ;
		
		// A null payload queued by addAudioFrame comes out as NO_FRAME rather than as an encoded
		// frame.
		if(voiceFrame.frame == null) {
			voiceFrame.frameType = FrameType.NO_FRAME;
		} else {
			voiceFrame.frameType = FrameType.ENCODED_FRAME;
		}
		
		return voiceFrame;		
	}





	@Override
	public void onPlayingTime(long duration)
	{
		VeldaLiaLog.d("onPlayingTime - PTT audio Rx for " + duration + " seconds");
	}


	@Override
	public void onStartPlaying()
	{
		VeldaLiaLog.d("onStartPlaying on audio Rx Context " + mRxCtxId);

		noStreamedFrameNb = 0;
	}




	@Override
	public void onStopPlaying()
	{
        VeldaLiaLog.w("onStopPlaying on audio Rx Context " + mRxCtxId);

		// send a RX_STOP_PLAYING event
		RxInfo rxInfo = new RxInfo();
		rxInfo.setRxContextId(mRxCtxId);
		rxInfo.setEventId(mEventId);
		rxInfo.setMediaAttachmentId(mediaAttachmentId);
		// Reports the stop with the ids recorded by create, before SCO is switched off and destroy
		// releases the handlers.
		CallManager.get().notify(CallHandler.CallEvent.RX_STOP_PLAYING, rxInfo, 0, 0);
		
		
		// set the SCO off
		if(mBtHandler != null) {
			mBtHandler.setSCOOff();
		}

		// destroy the Rx Context
		destroy();
	}

    public long rxContextId()
    {
		return mRxCtxId;
	}

    private void init(boolean bBTConnected, boolean bAllowPlayingOnAllTracks)
    {
		mTxOffReceived = false;
    	// create the audio frame buffer
    	mAudioFrameBuffer = new LinkedList<byte[]>();
		mVoicePlayer = new VoicePlayer();
		mLocalDBHandler = new LocalDBHandler();
		mVoicePlayer.mapCallbackInterface(this);
		// The third argument is always true here. SCO is switched on only after a successful
		// start, and a failed start is reported to CallManager instead.
		boolean playPlayer = mVoicePlayer.startPlaying(bBTConnected, bAllowPlayingOnAllTracks, true);
		
		if(playPlayer) {
			mBtHandler = new BluetoothHandler();
			mBtHandler.registerHandler();
			mBtHandler.setSCOOn();
		} else {
			CallManager.get().onRxPlayingError();
		}
    }


	public boolean create(long rxContextId, long eventId, long attachmentId, boolean bBTConnected, boolean bAllowPlayingOnAllTracks) 
	{
		if(mVoicePlayer != null) {
			VeldaLiaLog.e("Create - Error : The voice player has already been initialized. It should not !!");
			return false;
		}

		
		mRxCtxId = rxContextId;
		mEventId = eventId;
		mediaAttachmentId = attachmentId;

		
		// Initialize the Rx Context
	    init(bBTConnected, bAllowPlayingOnAllTracks);

        return true;
	}




} // class RxContext
