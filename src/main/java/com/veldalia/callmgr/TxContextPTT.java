/*
 * Sends one push-to-talk transmission's audio to the gateway and to local listeners, one encoded
 * frame at a time. The PTT type, event id and gateway context id are fixed at construction. Each
 * frame is wrapped in an audio-frame attribute that carries the context id, then in a frame
 * record, and sent in a frame request; the same audio attribute is then passed to CallManager.
 */
package com.veldalia.callmgr;

import com.veldalia.gtwinterface.GatewayClientHandler;
import com.veldalia.gtwinterface.attrs.AttrAudioFrame;
import com.veldalia.gtwinterface.attrs.AttrFrame;
import com.veldalia.gtwinterface.enums.Codec;
import com.veldalia.gtwinterface.messages.call.MsgTxFrameReq;

/**
 * A granted push-to-talk: each encoded frame is sent to the gateway in a MsgTxFrameReq of the PTT
 * context (pttContextId, given by MsgTxOnResp2), and also goes to the CallManager listeners as
 * TX_FRAME of type PTT.
 */
public class TxContextPTT extends TxContext {

	/**
	 * The type sent in MsgTxOnReq2 (MessageIds TX_TYPE_* codes).
	 */
	public enum PttType {
		TX_TYPE_UNDEFINED(0),
		TX_TYPE_CHANNEL(1),
		TX_TYPE_SOS_TO_ORIGINATOR_TX(6),
		TX_TYPE_VOICE_MEMO(8);

		private final int value;

		PttType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		/**
		 * This is a linear scan over values(), so a code with no entry, such as 2, gives
		 * TX_TYPE_UNDEFINED rather than null or an exception.
		 */
		public static PttType fromValue(int value) {
			for (PttType type : values()) {
				if (type.value == value) {
					return type;
				}
			}
			return TX_TYPE_UNDEFINED;
		}
	}

	/**
	 * 20 is 0x14, the same as MessageIds.SOS_FRAME_AUDIOFRAME.
	 */
	private static final byte SOS_FRAME_AUDIOFRAME = 20;

	private final PttType mPttType;
	private final long mEventId;
	private final long mPttContextId;
	private final GatewayClientHandler mGtwHandler = new GatewayClientHandler();

	public TxContextPTT(PttType pttType, long eventId, long pttContextId) {
		mPttType = pttType;
		mEventId = eventId;
		mPttContextId = pttContextId;
	}

	public long getEventId() {
		return mEventId;
	}

	public long getPttContextId() {
		return mPttContextId;
	}

	public PttType getPttType() {
		return mPttType;
	}

	@Override
	public Type getType() {
		return Type.PTT;
	}

	@Override
	public void onEncodedFrame(byte[] encodedData, int encodedLength, short rms) {
		AttrAudioFrame audioFrame = new AttrAudioFrame();
		audioFrame.setCodec(Codec.OPUS_LOW_DELAY);
		audioFrame.setAudioFrame(encodedData);
		audioFrame.setRmsValue(rms);
		audioFrame.setCtxId(mPttContextId);

		// The frame record and the request both carry mLocalFrameId, so the two ids always match
		// for a given frame.
		AttrFrame frame = new AttrFrame();
		frame.frameId(mLocalFrameId);
		frame.frameDateTime(System.currentTimeMillis());
		frame.sosFrameType(SOS_FRAME_AUDIOFRAME);
		frame.sosFrameData(audioFrame);

		MsgTxFrameReq msg = new MsgTxFrameReq();
		msg.contextId(mPttContextId);
		msg.frameId(mLocalFrameId);
		msg.frame(frame);
		// The gateway send comes before the listener notification.
		mGtwHandler.sendMessage(msg);

		CallManager.get().notify(CallHandler.CallEvent.TX_FRAME, audioFrame, getType().getValue(), 0);
	}
}
