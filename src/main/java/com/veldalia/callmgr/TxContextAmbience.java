package com.veldalia.callmgr;

import com.veldalia.gtwinterface.attrs.AttrAudioFrame;
import com.veldalia.gtwinterface.enums.Codec;

/**
 * Ambience listening during an own SOS: each encoded frame goes to the CallManager listeners as
 * TX_FRAME of type AMBIENCE, and the SOS context sends it in its SOS frames.
 */
public class TxContextAmbience extends TxContext {

	@Override
	public Type getType() {
		return Type.AMBIENCE;
	}

	@Override
	public void onEncodedFrame(byte[] encodedData, int encodedLength, short rms) {
		AttrAudioFrame frame = new AttrAudioFrame();
		frame.setCodec(Codec.OPUS_LOW_DELAY);
		frame.setAudioFrame(encodedData);
		frame.setRmsValue(rms);
		CallManager.get().notify(CallHandler.CallEvent.TX_FRAME, frame, getType().getValue(), 0);
	}
}
