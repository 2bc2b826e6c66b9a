/*
 * Callback contract for receiving the new SystemState whenever it changes.
 */
package com.veldalia.state.statemgr;

import com.veldalia.state.state.SystemState;

public interface IStatusListener {
	
	void onSystemStatusChanged(SystemState pState);
}
