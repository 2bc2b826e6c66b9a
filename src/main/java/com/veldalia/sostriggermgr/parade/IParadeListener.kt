/*
 * Parade callbacks, with empty default bodies so a listener overrides only what it needs.
 */
package com.veldalia.sostriggermgr.parade

interface IParadeListener {
    fun onNewParadeEvent(paradeEvent: ParadeEvent) {}
    fun onParadeTriggerModeActivation(triggerModeActivated: Boolean) {}
}
