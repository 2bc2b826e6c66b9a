/*
 * Manages audio transmission (PTT and ambience recording) and playback of received audio, both
 * from live gateway messages and from stored bin files. The public set* methods post messages to
 * mCallMgrHandler, whose handleMessage runs the matching exec* method on the handler's thread.
 * Those methods move mTxStatus between OFF, PTT_ON and AMBIENCE_ON, create or reuse mTxContext and
 * notify handlers with TX_STATUS_CHANGED. Gateway messages enter through onGtwMessageReceived:
 * TX_ON is offered to the registered CallHandlers and may create an RxContext keyed by context id
 * in mRxContextMap, frame indications feed that context, and TX_OFF closes and removes it. get()
 * creates the instance on first call and registers it with the gateway for the call management
 * service.
 */
package com.veldalia.callmgr;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.veldalia.base.HandlerBase;
import com.veldalia.base.ManagerBase;
import com.veldalia.gtwinterface.GatewayClientHandler;
import com.veldalia.gtwinterface.GatewayClientManager;
import com.veldalia.gtwinterface.GatewayClientMessage;
import com.veldalia.gtwinterface.IGatewayClientListener;
import com.veldalia.gtwinterface.MessageIds;
import com.veldalia.gtwinterface.attrs.AttrAudioFrame;
import com.veldalia.gtwinterface.attrs.AttrFrame;
import com.veldalia.gtwinterface.messages.call.MsgTxFrameConf;
import com.veldalia.gtwinterface.messages.call.MsgTxFrameInd;
import com.veldalia.gtwinterface.messages.call.MsgTxOffConf;
import com.veldalia.gtwinterface.messages.call.MsgTxOffInd2;
import com.veldalia.gtwinterface.messages.call.MsgTxOnConf;
import com.veldalia.gtwinterface.messages.call.MsgTxOnInd2;
import com.veldalia.gtwinterface.messages.miscellaneous.MsgClientLogReq;
import com.veldalia.mediamgr.MediaHandler;
import com.veldalia.settings.VeldaLiaSettingsProxy;
import com.veldalia.utils.VeldaLiaLog;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.AbstractMap;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;


public class CallManager extends ManagerBase implements IGatewayClientListener {
	/**
	 * Reason passed to execPttOff and to the receive paths; sendPttLog writes its name into the
	 * server log as tag3.
	 */
	public enum PttOffCause {

		USER_RELEASE,
		SERVER_RELEASE,
		TIMEOUT,
		UNCONCERNED,
		STOPPED_BY_TX_ON_IND,
		VOICE_RECORDER_ERROR
	};
	
	/**
	 * Assigned once by instantiate(); get() returns it and creates it on first use.
	 */
	private static CallManager mInstance;
	
	// Message Id
	private static final	int		REQ_PTT_OFF 		= 1;		// PTT OFF procedure
	private static final	int		REQ_AMBIENCE_ON 	= 2;		// Ambience ON procedure
	private static final	int		REQ_AMBIENCE_OFF	= 3;		// Ambience OFF procedure
	/**
	 * Each public set* method posts one of these ids, and handleMessage maps it to an exec* call,
	 * so state changes run one at a time in posting order on the thread whose Looper the handler
	 * was created with.
	 */
	private static final 	int		REQ_PTT_ON_V2 		= 4;		// PTT ON procedure V2
	
	private GatewayClientHandler 	mGtwHandler = null;
	/**
	 * Only the exec* methods change this. PTT and ambience exclude each other because each start
	 * requires OFF.
	 */
	private TxStatus				mTxStatus = TxStatus.OFF;
	/**
	 * Kept across sessions: an ambience start reuses an existing ambience context, while a PTT
	 * start always replaces whatever context is here.
	 */
	private TxContext 				mTxContext = null;
	
	// List of Rx audio contexts
	private Map<Long, RxContext>	mRxContextMap = null;
	
	/**
	 * Bin file currently being read by readBinFile. openFile closes any previous file first, and
	 * close() resets this to null.
	 */
	private RandomAccessFile		mFile = null;
	/**
	 * Playback context for bin files, held apart from mRxContextMap; isReadingBinFile and
	 * stopReadingBinFile check only this one.
	 */
	private RxContext				mBinFileRxContext = null;
	private MediaHandler 			mMediaHandler = new MediaHandler();

	// MANAGER HANDLERS
	//-----------------
	
	@SuppressLint("HandlerLeak")
	private final Handler mCallMgrHandler = new Handler() {
		
		@Override
		public void handleMessage(final Message msg) {
			switch(msg.what) {
			
			// PTT OFF
			case REQ_PTT_OFF:
				execPttOff((PttOffCause) msg.obj);
				break;
				
			// Ambience ON
			case REQ_AMBIENCE_ON:
				execAmbienceOn(msg.arg1);
				break;
							
			// Ambience OFF
			case REQ_AMBIENCE_OFF:
				execAmbienceOff();
				break;
			
			// PTT ON V2
			case REQ_PTT_ON_V2:
				// Reverses the packing done in setPTTOnV2: arg1 goes back to a PttType, the entry
				// key is eventId and the entry value is pttContextId.
				execPttOn(TxContextPTT.PttType.fromValue(msg.arg1), (Long) ((Map.Entry<Long, Long>)msg.obj).getKey(), (Long) ((Map.Entry<Long, Long>)msg.obj).getValue());
				break;
			}

		}
	};
	
	/**
	* ReadPTTResult value determines the result whether it is possible to
	* decode a Rx Audio Context
	*/
	public static enum ReadPTTResult {
		/**
		 * Returned by CallHandler.playPTT. DONT_READ makes onMsgTxOnInd2 ask the next handler; the
		 * other two values set the telephoneTrameIsOn flag passed to readPTT.
		 */
		DONT_READ,
		READ_SPEAKER_ON,
		READ_SPEAKER_OFF					
	}
	
	// Marker written before each frame of a bin file
	private static final long BEGIN_PATTERN = 8613303245920329198L;
	
	public CallManager() {
		
	}
	
	/**
	 * Uses an explicit iterator so entries can be removed during the walk. Each context that
	 * reports isLostContext is destroyed, then removed. Null values are skipped and stay in the
	 * map.
	 */
	private void clearLostRxContexts() {
		if (mRxContextMap != null) {
			Iterator<Map.Entry<Long, RxContext>> entries = mRxContextMap.entrySet().iterator();
			while (entries.hasNext()) {
				Map.Entry<Long, RxContext> entry = entries.next();
				if (entry.getValue() != null) {
					if (entry.getValue().isLostContext()) {
						VeldaLiaLog.e("clearLostRxContexts - A lost Rx context is destroyed - Rx Context Id : " + entry.getValue().rxContextId());
						entry.getValue().destroy();
						entries.remove();
					}
				}
			}
		}
	}
	
	/**
	 * Acts only in AMBIENCE_ON, so a running PTT session is left alone. The status is set before
	 * the recording stops, and handlers are notified afterwards.
	 */
	private void execAmbienceOff() {
		
		// If Ambience state is OFF, we do nothing
		if (mTxStatus == TxStatus.AMBIENCE_ON) {
		
			mTxStatus = TxStatus.OFF;
			stopAmbienceSession();
			notify(CallHandler.CallEvent.TX_STATUS_CHANGED, mTxStatus, 0, 0);
		}
	}
	
	/**
	 * Starts only from OFF. During PTT or ambience the request is dropped and no notification is
	 * sent.
	 */
	private void execAmbienceOn(int ambienceMode) {
		
		// If Tx status is ON, we do nothing
		if (mTxStatus != TxStatus.OFF) {
			return;
		}
		
		mTxStatus = TxStatus.AMBIENCE_ON;
		startAmbienceSession(ambienceMode);
		notify(CallHandler.CallEvent.TX_STATUS_CHANGED, mTxStatus, 0, 0);
	}
	
	/**
	* Stops the PTT transmission and logs the cause to the server.
	*/
	private void execPttOff(PttOffCause cause) {
		
		// If Tx status is OFF, we do nothing
		if (mTxStatus == TxStatus.PTT_ON) {
		
			mTxStatus = TxStatus.OFF;
					
			// The server log is sent before stopPttSession, using the frame id, event id and
			// context id still held by the PTT context.
			if (mTxContext instanceof TxContextPTT) {
				sendPttLog(true, false, cause, ((TxContextPTT)mTxContext).getLocalFrameId(), ((TxContextPTT)mTxContext).getEventId(), ((TxContextPTT)mTxContext).getPttContextId());
			}
			stopPttSession();
			
			notify(CallHandler.CallEvent.TX_STATUS_CHANGED, mTxStatus, 0, 0);
		}
	}
	
	
	
	/**
	 * Rejected unless the status is OFF, so a PTT request made during ambience is dropped rather
	 * than preempting the ambience session.
	 */
	private void execPttOn(TxContextPTT.PttType pttType, long eventId, long pttContextId) {
		
		// If Tx status is ON, we do nothing
		if (mTxStatus != TxStatus.OFF) {
			return;
		}
		
		mTxStatus = TxStatus.PTT_ON;
		startPttSession(pttType, eventId, pttContextId);
		notify(CallHandler.CallEvent.TX_STATUS_CHANGED, mTxStatus, 0, 0);		
	}
	
	
	public static CallManager get() {
	
		if (mInstance == null) {
			instantiate();
		}
		
		return mInstance;
	}
	
	/**
	 * Must run after mInstance is assigned, because mapCallbackInterface is given mInstance.
	 * Registering for SVC_CALL_MNGT is what routes call messages to onGtwMessageReceived.
	 */
	private void init() {
		mGtwHandler = new GatewayClientHandler();
		mGtwHandler.mapCallbackInterface(mInstance);
		mGtwHandler.registerMsgService(MessageIds.Service.SVC_CALL_MNGT);
		mGtwHandler.registerHandler();
	}
	
	private static void instantiate() {
		
		if (mInstance == null) {
			VeldaLiaLog.w("Instantiate CallManager");
			mInstance = new CallManager();
			mInstance.init();
		} else {
			VeldaLiaLog.e("CallManager.instantiate : instance already existing");
		}
	}
	
	/**
	 * Frames whose context is unknown, or that arrive while the map is null, are not played, but
	 * they still count toward the acknowledgement below.
	 */
	private void onMsgTxFrameInd(MsgTxFrameInd msg) {
		
		if (mRxContextMap == null) {
			VeldaLiaLog.w("Message AUDIO_FRAME_IND received - The Rx Context map is null. It should not !!");
		} 
		else {
			
			long ctxId = msg.contextId();
			RxContext context = mRxContextMap.get(ctxId);
			
			if (context == null) {
				VeldaLiaLog.w("Message AUDIO_FRAME_IND received - No Rx Context matches this Tx Context Id : " + ctxId);
			}
			else {
				VeldaLiaLog.d("Message AUDIO_FRAME_IND received - Tx Context Id : " + ctxId);
				
				// Only audio frames are played
				if(msg.frame().frameType() == 20) {
					context.addAudioFrame((AttrAudioFrame)msg.frame().sosFrameData());
					
					// The same frame object is tagged with its context id and handed to handlers
					// as RX_FRAME.
					AttrAudioFrame frame = (AttrAudioFrame)msg.frame().sosFrameData();
					frame.setCtxId(msg.contextId());
					notify(CallHandler.CallEvent.RX_FRAME, frame, 0, 0);
				}
			}
		}
		
		// Acknowledge every 20th frame
		if (mGtwHandler.isConnected() && msg.frameId() % 20 == 0) {
			// Acknowledgement depends only on frameId. For example, frames 20, 40 and 60 each get
			// a MsgTxFrameConf, frames 21 to 39 get none, and frame 0 is acknowledged because 0 %
			// 20 == 0.
			MsgTxFrameConf msgConf = new MsgTxFrameConf(msg.getExchangeId());
			msgConf.contextId(msg.contextId());
			msgConf.frameId(msg.frameId());
			mGtwHandler.sendMessage(msgConf);
		}
	}
	
	/**
	 * A receive-off is logged on every path. When the context is found, it is closed, logged with
	 * its frame count and removed, and then lost contexts are swept. An unknown context returns
	 * early, before the MsgTxOffConf step, while a null map still reaches it.
	 */
	private void onMsgTxOffInd2(MsgTxOffInd2 msg) {
		if (mRxContextMap == null) {
			VeldaLiaLog.w("Message TX_OFF_IND received - The Rx Context map is null. It should not !!");
			sendPttLog(false, false, PttOffCause.STOPPED_BY_TX_ON_IND, 0, 0, msg.contextId());
		} 
		else {
			long ctxId = msg.contextId();
			RxContext context = mRxContextMap.get(ctxId);
			
			if (context == null) {
				VeldaLiaLog.w("Message TX_OFF_IND received - No Rx Context matches this Tx Context Id : " + ctxId);
				sendPttLog(false, false, PttOffCause.STOPPED_BY_TX_ON_IND, 0, 0, msg.contextId());
				return;
			}
			else {
				VeldaLiaLog.d("Message TX_OFF_IND received - Tx Context Id : " + ctxId);
				
				context.close();
				sendPttLog(false, false, PttOffCause.STOPPED_BY_TX_ON_IND, context.getTotalFrameNumber(), context.eventId(), context.rxContextId());
				mRxContextMap.remove(ctxId);
				clearLostRxContexts();
			}
		}
		
		if (mGtwHandler.isConnected()) {
			MsgTxOffConf msgConf = new MsgTxOffConf(msg.getExchangeId());
			msgConf.contextId(msg.contextId());
			mGtwHandler.sendMessage(msgConf);
		}
	}
	
	private void onMsgTxOnInd2(MsgTxOnInd2 msg) {
		ReadPTTResult readPTTResult = ReadPTTResult.DONT_READ;
		// Handlers are asked in list order. The first one that does not return DONT_READ wins, and
		// no later handler is asked.
		for (HandlerBase event : getHandlerList()) {
			CallHandler callHandler = (CallHandler) event;
			readPTTResult = callHandler.playPTT(msg);
			
			if (readPTTResult != ReadPTTResult.DONT_READ) {
				// Confirm acceptance, create the Rx context, then log. The return skips the
				// refusal path below.
				sendMsgTxOnConf(msg.contextId(), true, msg.getExchangeId());
				readPTT(msg, readPTTResult == ReadPTTResult.READ_SPEAKER_ON ? true : false);
				sendPttLog(false, true, null, 0, msg.eventId(), msg.contextId());
				return;
			}
		}
		
		
		// No handler accepted to play the PTT
		sendMsgTxOnConf(msg.contextId(), false, msg.getExchangeId());
		// Also reached when no handler is registered. The log carries cause UNCONCERNED and a
		// frame count of 0.
		sendPttLog(false, false, PttOffCause.UNCONCERNED, 0, msg.eventId(), msg.contextId());
	}
	
	
	/**
	 * Open the bin file (dataFilePath) for reading
	 * 
	 * @param dataFilePath is the .bin file path
	 */
	private boolean openFile(String dataFilePath) {
		
		// Only one file is held at a time. If the RandomAccessFile constructor throws, mFile is
		// left null and false is returned.
		if (mFile != null) {
			close();
		}
		
		try {
			mFile = new RandomAccessFile(dataFilePath, "r");
			
			return true;
		}
		catch (Exception ex) {
			VeldaLiaLog.e("openFile - File not found : ", ex);
			
			return false;
		}
	}
	
	
	/**
	 * Reads one record at the current file position: an 8-byte marker, a 4-byte size, then that
	 * many bytes parsed by AttrFrame. It returns null on a marker mismatch, an IO error, a buffer
	 * underflow, or a size outside 0 to the bytes remaining. For example, with 100 bytes left
	 * after the size field, a size of 120 is rejected.
	 */
	private AttrFrame readAttrFrame() {		

		AttrFrame frame = new AttrFrame();
				
		try {
			// Read the beginning pattern. This pattern is used to synchronize the file
			long beginPattern = mFile.readLong();

			if (beginPattern != BEGIN_PATTERN) {
				VeldaLiaLog.e("readAttrFrame - Error : Begin Pattern not found");
				return null;
			}
			
			int frameSize = mFile.readInt();
			if (frameSize < 0 || frameSize > mFile.length() - mFile.getFilePointer()) {
				VeldaLiaLog.e("readAttrFrame - Error : Invalid frame size " + frameSize);
				return null;
			}
			ByteBuffer buffer = ByteBuffer.allocate((int) frameSize);
			mFile.read(buffer.array(), 0, frameSize);
			
			try {
				frame.readDataFromBinFile(buffer);
			}
			catch (BufferUnderflowException e) {
				VeldaLiaLog.e("readAttrFrame - Error : ", e);
				
				return null;
			}
			
		}
		catch (IOException ex) {
			
			VeldaLiaLog.e("readAttrFrame - Error : Unable to read a frame from the file : ", ex);
			
			return null;
		}
		
		return frame;
	}
	
	/**
	* Confirms the msgTxOnInd by sending a msgTxOnConf to the Gateway 
	* 
	* @param contextId
	* @param pttAccepted
	*/
	 private void sendMsgTxOnConf(long contextId, boolean pttAccepted, int exchangeID) {
		 // Nothing is sent while the gateway is disconnected. The result byte is 1 for accepted
		 // and 0 for refused.
		 if (mGtwHandler.isConnected()) {
			 MsgTxOnConf msgConf = new MsgTxOnConf(exchangeID);
			 msgConf.contextId(contextId);
			 msgConf.result((byte) (pttAccepted ? 1 : 0));
			 mGtwHandler.sendMessage(msgConf);
         }
	}
	 
	 /**
	  * Keeps the current Tx context if it is already of type AMBIENCE; otherwise it destroys that
	  * context and creates a new one. Recording then starts with ambienceMode as its argument.
	  */
	 private void startAmbienceSession(int ambienceMode) {
	
		 if (mTxContext == null) {
			mTxContext = new TxContextAmbience();
			mTxContext.create();
		} else {
	
			// If the existing Tx Context is not Audio Ambience, we destroy and create it again
			if (mTxContext.getType() != TxContext.Type.AMBIENCE) {
				VeldaLiaLog.d("startAmbienceSession - Change the Tx Context type to Ambience listening");
				mTxContext.destroy();
				mTxContext = new TxContextAmbience();
				mTxContext.create();
			}
		}
		
		mTxContext.startRecord(ambienceMode);
	 }
	 
	 /**
	  * Always builds a fresh PTT context carrying the type and ids that execPttOff later logs. Any
	  * previous context, of either type, is destroyed first.
	  */
	 private void startPttSession(TxContextPTT.PttType pttType, long eventId, long pttContextId) {
		
		 if (mTxContext != null) {
			mTxContext.destroy();
		 }
		
		 mTxContext = new TxContextPTT(pttType, eventId, pttContextId);
		 mTxContext.create();
		
		 mTxContext.startRecord(1);
	 }
	 
	/**
	 * Stops recording but keeps the context, so the next ambience start can reuse it.
	 */
	private void stopAmbienceSession() {
		
		if (mTxContext == null) {
			VeldaLiaLog.e("stopAmbienceSession - Error : The Audio Tx Context is null. It should not!!!");
			return;
		}
		
		mTxContext.stopRecord();
	}
	
	/**
	* Stops the recording of the current PTT Tx context.
	*/
	private void stopPttSession() {
			
		if (mTxContext == null) {
			VeldaLiaLog.e("stopPttSession - Error : The Audio Tx Context is null. It should not!!!");
			return;
		}

		mTxContext.stopRecord();
	}
	
	/**
	 * Can be called repeatedly: mFile is set to null even when closing throws, so later calls do
	 * nothing.
	 */
	public synchronized void close() {
		
		if (mFile != null) {
			try {
				mFile.close();
			}
			catch (IOException e) {
				VeldaLiaLog.e("close - Error on closing the file : ", e);
			}
			mFile = null;
		}
	}

	public void downloadBinFile(long eventId, long mediaAttachmentId) {
		mMediaHandler.getEventMedia(eventId, mediaAttachmentId);
	}

	public TxStatus getTxStatus() {
		return mTxStatus;
	}
	
	/**
	 * True only when the bin context exists, is playing, and matches both the event id and the
	 * attachment id.
	 */
	public boolean isReadingBinFile( long eventId, long mediaAttachmentId) {
		if (mBinFileRxContext != null && mBinFileRxContext.isPlaying() && mBinFileRxContext.eventId() == eventId && mBinFileRxContext.mediaAttachmentId() == mediaAttachmentId) {
			return true;
		}
		
		return false;
	}

	/**
	* The message is dispatched to specific processes.
	* 
	* @param message
	*/
	 @Override
	public void onGtwMessageReceived(GatewayClientMessage message) {
		// Message types other than these three are ignored.
		if (message instanceof MsgTxOnInd2) {
			onMsgTxOnInd2((MsgTxOnInd2) message);
		}
		else if (message instanceof MsgTxOffInd2) {
			onMsgTxOffInd2((MsgTxOffInd2) message);
		}
		else if (message instanceof MsgTxFrameInd) {
			onMsgTxFrameInd((MsgTxFrameInd) message);
		}
	}

	@Override
	public void onGtwStatusChanged(GatewayClientManager.GatewayClientStatus status) {
	}
	
	public void onRxPlayingError() {
		notify(CallHandler.CallEvent.PLAYING_ERROR, null, 0, 0);
	}
	
	public void onTxRecordingError(String sosFrameId) {
		notify(CallHandler.CallEvent.RECORDING_ERROR, sosFrameId, 0, 0);
	}

	/**
	 * Get the XIF and corresponding BIN files and read them
	 * 
	 * @param eventId
	 * @param mediaAttachmentId
	 */
	public void readBinFile(long eventId, long mediaAttachmentId, boolean telephoneTrameIsOn) {
		// Reads the whole file synchronously into a new RxContext before returning. Nothing
		// happens while another bin file is still playing. The context gets a random long id,
		// which is reported with the event and attachment ids in RX_START_PLAYING.
		if (mRxContextMap == null) {
			mRxContextMap= Collections.synchronizedMap(new HashMap<Long, RxContext>());
		}
		
		if (mBinFileRxContext != null && mBinFileRxContext.isPlaying()) {
			return;
		}
		
		mBinFileRxContext = new RxContext();
		
		String filePath = mMediaHandler.getEventMedia(eventId, mediaAttachmentId).getMediaPath();
		boolean fileOpenStatus = openFile(filePath);
		
		if (fileOpenStatus) {
			long contextId = kotlin.random.Random.Default.nextLong();
			mBinFileRxContext.create(contextId, eventId, mediaAttachmentId, true, telephoneTrameIsOn);
			RxInfo info = new RxInfo();
			info.setRxContextId(contextId);
			info.setEventId(eventId);
			info.setMediaAttachmentId(mediaAttachmentId);
			notify(CallHandler.CallEvent.RX_START_PLAYING, info, 0, 0);
		} else {
			// When the file cannot be opened, the media is looked up again and the method returns
			// without sending RX_START_PLAYING.
			mMediaHandler.getEventMedia(eventId, mediaAttachmentId);
			return;
		}

		try {
		    long fileLength = mFile.length();
		    if (fileLength == 0) {
		        VeldaLiaLog.i("buildFrameMap - Unable to build the  Frame Map : empty file");
		        return;
		    }

		    // Reading starts at offset 0 and continues while the pointer is before the end. Each
		    // readAttrFrame call advances the pointer by 12 bytes plus the frame size.
		    mFile.seek(0);
		    while (mFile.getFilePointer() < fileLength) {
		        AttrFrame frame = readAttrFrame();
		        if (frame == null) {
		            VeldaLiaLog.e("Error when building the SOS Frame Map");
		            return;
		        }
		        // Audio frames are queued, the last frame closes the context
		        if (frame.frameType() == 20) {
		        	VeldaLiaLog.d("Add frame" +frame.frameId());
		        	mBinFileRxContext.addAudioFrame((AttrAudioFrame) frame.sosFrameData());
		        }
		        else if (frame.frameType() == -26) {
		        	VeldaLiaLog.d("Add frame" +frame.frameId());
		        	mBinFileRxContext.close();
		        }
		    }
		    VeldaLiaLog.i("End of file successfully reached");
		} 
		catch (IOException ex)	{
			
			VeldaLiaLog.e("- Error : ", ex);
		}
		finally {
			// Runs on every exit from the try, including the empty-file and bad-frame returns, so
			// the file is always released.
			close();
		}
	}

	/**
	 * Notifies handlers before the context exists, then creates it and stores it under the gateway
	 * context id. A later TX_ON with the same id replaces that map entry.
	 */
	public void readPTT(MsgTxOnInd2 msg, boolean telephoneTrameIsOn) {
		// Notify that playing starts
		RxInfo info = new RxInfo();
		info.setRxContextId(msg.contextId());		
		notify(CallHandler.CallEvent.RX_START_PLAYING, info, 0, 0);
		
		VeldaLiaLog.d("Message TX_ON_IND received - Tx Event Id : " + msg.eventId());
		
		// Creates the table for the 1st time  
		if (mRxContextMap == null) {
			mRxContextMap= Collections.synchronizedMap(new HashMap<Long, RxContext>());
		}
		
		RxContext rxContext;
		
		
		// The roger-beep variant is chosen only when telephoneTrameIsOn (from READ_SPEAKER_ON) and
		// the setting are both true.
		if(telephoneTrameIsOn && VeldaLiaSettingsProxy.isRogerBeepEnabled()) {
			rxContext = new RxContextWithRogerBeep();
		}
		else
		{
			rxContext = new RxContext();
		}
		rxContext.create(msg, telephoneTrameIsOn);
		
		
		// Add this audio Rx context to the table
		mRxContextMap.put(msg.contextId(), rxContext);
	}

	/**
	 * Builds up to three text tags: role and state; ids with the frame count; and the cause, only
	 * when it is non-null. Unlike the confirmations, this is sent without checking the connection.
	 */
	public void sendPttLog(boolean isTransmitter, boolean isOn, PttOffCause cause, int frameNumber, long eventId, long pttCtxId) {
		MsgClientLogReq logServerDebug = new MsgClientLogReq();
		logServerDebug.tag1("Ptt " + (isTransmitter ? "transmitter " : "Receiver ") + (isOn ? "On" : "Off"));
		logServerDebug.tag2("alertId: " + eventId + ", pttSessionId: " + pttCtxId + " number of frames: " + frameNumber);
		
		if (cause != null) {
			logServerDebug.tag3("pttOffCause: " + cause);
		}
		
		mGtwHandler.sendMessage(logServerDebug);
	}
	
	/**
	* Requests the process to stop recording the ambience sound.
	*/
	public void setAmbienceOff() {
		// Each set* request is queued and returns at once. The state change and the
		// TX_STATUS_CHANGED notification happen later, on the handler thread.
		Message msg = mCallMgrHandler.obtainMessage();
		msg.what = REQ_AMBIENCE_OFF;
		mCallMgrHandler.sendMessage(msg);
	}
	
	/**
	 * Requests the process to start recording the ambience sound.
	 * 
	 * @param ambienceMode
	 */
	public void setAmbienceOn(int ambienceMode) {
		Message msg = mCallMgrHandler.obtainMessage();
		msg.what = REQ_AMBIENCE_ON;
		msg.arg1 = ambienceMode;
		mCallMgrHandler.sendMessage(msg);
	}
	
	
	/**
	 * Requests the process to stop recording the PTT.
	 * 
	 * @param pttOffCause is the reason why the PTT is stopped
	 */
	public void setPTTOff(PttOffCause pttOffCause) {
		Message msg = mCallMgrHandler.obtainMessage();
		msg.what = REQ_PTT_OFF;
		msg.obj = pttOffCause;
		mCallMgrHandler.sendMessage(msg);
	}
	
	/**
	 * Request the process to start recording the voice.
	 * 
	 * @param eventId is the event Id
	 * @param pttContextId is the Ptt Context Id
	 */
	public void setPTTOnV2(TxContextPTT.PttType pttType, long eventId, long pttContextId) {
		Message msg = mCallMgrHandler.obtainMessage();
		msg.what = REQ_PTT_ON_V2;
		msg.arg1 = pttType.getValue();
		// Both ids are longs, but Message args are ints, so they travel as an immutable entry in
		// obj, with eventId as the key.
		msg.obj	= new AbstractMap.SimpleImmutableEntry<Long,Long>(eventId, pttContextId);
		mCallMgrHandler.sendMessage(msg);
	}

	/**
	 * Stops playback only when the current bin context is playing the given event and attachment.
	 */
	public void stopReadingBinFile(long eventId, long mediaAttachmentId) {
		if (isReadingBinFile(eventId, mediaAttachmentId)) {
			mBinFileRxContext.onStopPlaying();
		}
	}
	
	/**
	 * Requires mRxContextMap to exist, as created by readPTT or readBinFile. Only the first
	 * context found for the event is closed, logged with TIMEOUT and removed; the break ends
	 * iteration right after the map is modified.
	 */
	public void stopReadingRx(long eventId) {
		for (RxContext rxContext: mRxContextMap.values()) {
			if (rxContext.eventId() == eventId) {
				rxContext.close();
				sendPttLog(false, false, PttOffCause.TIMEOUT, rxContext.getTotalFrameNumber(), eventId, rxContext.rxContextId());
				mRxContextMap.remove(rxContext.rxContextId());
				break;
			}
		}
		// The sweep runs even when no context matched the event.
		clearLostRxContexts();
	}
}
