package com.veldalia.callmgr;

import com.veldalia.gtwinterface.attrs.AttrSOSFrame;

public interface IRxContextAmbienceListener {

	// Supplies the requested SOS audio frame
	public AttrSOSFrame onSOSAudioFrameRequested(int frameType);
}
