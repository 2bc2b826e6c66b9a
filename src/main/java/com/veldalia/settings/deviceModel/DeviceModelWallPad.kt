/*
 * Sets the behaviour of the wall-pad device model by overriding DeviceModelBase properties with
 * constant values. It points to the wall-pad main screen and turns on custom trigger modes and
 * multiple panic buttons. It turns off protection tracking, event notifications, wrong-location
 * warnings, the alert-out-ended dialog, portrait orientation and backup SMS. Because each value is
 * fixed, repeated reads always give the same answer.
 */
package com.veldalia.settings.deviceModel

import com.veldalia.settings.LocManagerMode
import com.veldalia.sostriggermgr.TriggerMode
import com.veldalia.utils.MainActivityEnum

class DeviceModelWallPad : DeviceModelBase() {
    override val getMainActivityEnum: MainActivityEnum
        get() = MainActivityEnum.MAIN_SCREEN_WALL_PAD

    override val useCustomTriggerModes: Boolean get() {
        return true
    }

    /**
     * Not an override, so callers reach it only through a DeviceModelWallPad reference.
     */
    fun useSmallTriggerModeViewCompact(): Boolean {
        return true
    }

    override val useMultiplePanicButtons: Boolean get() {
        return true
    }

    /**
     * Only SCHEDULED and PANIC_BUTTON_PRESS count as main-activity modes; every other mode yields
     * false.
     */
    override fun isModeOnMainActivity(mode: TriggerMode): Boolean {
        return when (mode) {
            TriggerMode.SCHEDULED,
            TriggerMode.PANIC_BUTTON_PRESS -> true
            else -> false
        }
    }

    override val canEnableProtectionTracking: Boolean get() {
        return false
    }

    override val showEventNotifications: Boolean get() {
        return false
    }

    override val showWrongLocationModeWarning: Boolean get() {
        return false
    }

    override val locManagerDefaultMode: LocManagerMode get() {
        return LocManagerMode.LEGACY
    }

    /**
     * Also not an override; it always returns false for this model.
     */
    fun canShowPermissionActivities(): Boolean {
        return false
    }

    override val showAlertOutEndedDialog: Boolean get() {
        return false
    }

    override val isPortraitOrientation: Boolean get() {
        return false
    }

    override val canUseBackUpSMS: Boolean get() {
        return false
    }
}
