package com.veldalia.callmgr;

/**
 * What CallManager is transmitting: nothing, a PTT or the ambience. Only one at a time.
 */
public enum TxStatus {
	OFF,
	PTT_ON,
	AMBIENCE_ON
}
