package com.veldalia.settings.deviceModel

import com.veldalia.sostriggermgr.TriggerMode
import com.veldalia.utils.MainActivityEnum

/**
 * Wall pad profile: custom trigger modes, several panic buttons and a compact trigger view, with
 * permission screens, event notifications and backup SMS turned off.
 */
class DeviceModelWallPad : DeviceModelBase() {
    override val mainActivityEnum: MainActivityEnum
        get() = MainActivityEnum.MAIN_SCREEN_WALL_PAD

    override fun useCustomTriggerModes(): Boolean {
        return true
    }

    override fun useSmallTriggerModeViewCompact(): Boolean {
        return true
    }

    override fun useMultiplePanicButtons(): Boolean {
        return true
    }

    /**
     * Only scheduled and panic-button modes appear on the main screen; every other trigger mode is
     * left off.
     */
    override fun isModeOnMainScreen(mode: TriggerMode): Boolean {
        return when (mode) {
            TriggerMode.SCHEDULED,
            TriggerMode.PANIC_BUTTON_PRESS -> true
            else -> false
        }
    }

    override fun canEnableProtectionTracking(): Boolean {
        return false
    }

    override fun showEventNotifications(): Boolean {
        return false
    }

    override fun showWrongLocationModeWarning(): Boolean {
        return false
    }

    override fun locManagerDefaultMode(): String {
        return "LEGACY"
    }

    override fun canShowPermissionActivities(): Boolean {
        return false
    }

    override fun showAlertOutEndedDialog(): Boolean {
        return false
    }

    override fun isPortraitOrientation(): Boolean {
        return false
    }

    override fun canUseBackUpSMS(): Boolean {
        return false
    }
}
