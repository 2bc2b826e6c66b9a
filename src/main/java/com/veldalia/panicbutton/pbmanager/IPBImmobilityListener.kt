package com.veldalia.panicbutton.pbmanager

/**
 * Result of each movement check of the panic button (PanicButtonHandler.activateMovementDetection).
 */
interface IPBImmobilityListener {
    fun onPBImmobilityDetected()
    fun onPBMovementDetected()
}
