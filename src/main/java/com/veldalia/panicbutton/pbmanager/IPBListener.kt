package com.veldalia.panicbutton.pbmanager

import com.veldalia.panicbutton.panicbuttonstate.PBState

/**
 * Status of a panic button, given by address, from PanicButtonHandler (STATUS_CHANGED).
 */
interface IPBListener {
    fun onPBStatusChanged(deviceAddress: String, pbState: PBState)
}
