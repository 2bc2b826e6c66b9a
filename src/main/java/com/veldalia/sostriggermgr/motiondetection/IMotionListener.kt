/*
 * Callback for motion state changes; its default body does nothing.
 */
package com.veldalia.sostriggermgr.motiondetection

interface IMotionListener {

    fun onMotionStateChanged() {}

}
