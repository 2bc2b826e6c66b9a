/*
 * Capability profile for a wall-pad supervision client. It has the same client type 2 and the same
 * AppModelEnum-to-model mapping as the supervision profile, and largely the same flags for hidden
 * account controls, combined alert and crisis fragments, observer users and low-priority,
 * secret-visibility notifications. It differs by opening the wall-pad main screen, defaulting
 * location management to LEGACY, disabling phone calls and not ringing on once an alert is
 * monitored. Every value is a per-instance constant; getAppModel returns a new model object per
 * call.
 */
package com.veldalia.settings.deviceModel

import com.veldalia.settings.LocManagerMode
import com.veldalia.settings.appmodel.AppModelBase
import com.veldalia.settings.appmodel.AppModelSupervisionAppElles
import com.veldalia.settings.appmodel.AppModelSupervisionRTM
import com.veldalia.utils.AppModelEnum
import com.veldalia.utils.MainActivityEnum

class DeviceModelWallPadSupervision : DeviceModelBase() {
    override val getClientType: Byte = 2

    /**
     * APPELLES and RTM map to the supervision app models; any other enum value returns a bare
     * AppModelBase.
     */
    override fun getAppModel(appModelEnum: AppModelEnum): AppModelBase {
        return when (appModelEnum) {
            AppModelEnum.APPELLES -> AppModelSupervisionAppElles()
            AppModelEnum.RTM -> AppModelSupervisionRTM()
            else -> AppModelBase()
        }
    }

    override val canCreateService: Boolean = false

    override val canCreateAccount: Boolean = false

    override val canShowNewEventDialog: Boolean = false

    override val canUseBackUpSMS: Boolean = false

    override val canShowLogoutButton: Boolean = false

    override val canShowChangePasswordButton: Boolean = false

    override val canStartCrisisReceiverActivityOnFollowUpTab: Boolean = false

    override val canShowCrisisInformationDialogAtStart: Boolean = false

    override val canShowAllAlertFragmentOnScreen: Boolean = true

    override val canReceiverCall112: Boolean = false

    override val canShowAllCrisisFragmentOnScreen: Boolean = true

    override val canPlayMessengerChannelSDSSound: Boolean = false

    override val canLocalizeFromSettings: Boolean = false

    override val canShowEventListWhenNotificationClicked: Boolean = false

    override val isPhonePermissionRecommended: Boolean = false

    override val isLocationPermissionRecommended: Boolean = false

    override val canShowMapZoomView: Boolean = true

    override val isPortraitOrientation: Boolean = false

    override val canUserBeObserver: Boolean = true

    override val canRemoveCrisisFragmentTab: Boolean = true

    override val canShowWarningReceivedAlertEndedDialog: Boolean = false

    override val canEnableProtectionTracking: Boolean = false

    override val useNotificationManagerImportanceNone: Boolean = true

    override val useNotificationManagerSecretVisibility: Boolean = true

    override val useNotificationManagerPriorityMin: Boolean = true

    override val infiniteRingingUntilUserManuallyStopsSound: Boolean = true

    override val canPlayLostConnectionSound: Boolean = true

    override val getMainActivityEnum: MainActivityEnum = MainActivityEnum.MAIN_SCREEN_WALL_PAD_SUPERVISION

    override val showAlertActionButtonsAtTopOfTabs: Boolean = true

    override val useActionPlanSoundConfiguration: Boolean = false

    /**
     * Location handling starts in LEGACY mode for this profile instead of the DeviceModelBase
     * value.
     */
    override val locManagerDefaultMode: LocManagerMode = LocManagerMode.LEGACY

    /**
     * Phone calls are turned off here, in line with canReceiverCall112 being false above.
     */
    override val canMakePhoneCall: Boolean = false

    override val keepRingingWhenAlertIsMonitored: Boolean = false

    override val canSendKeepAliveLog: Boolean = true
}
