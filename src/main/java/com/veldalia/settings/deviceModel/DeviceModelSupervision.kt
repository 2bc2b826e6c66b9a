/*
 * Capability profile for the supervision client. It reports client type 2 and picks a supervision
 * app model from the requested AppModelEnum. Its flags hide account, logout and password controls,
 * show alert and crisis fragments together, and let users be observers and crisis tabs be removed.
 * Notifications run at minimum importance with secret visibility, and alarms ring until stopped by
 * hand. Values are constant per instance, so callers can read them in any order; only getAppModel
 * builds something, a fresh AppModelBase subtype on each call.
 */
package com.veldalia.settings.deviceModel

import com.veldalia.settings.appmodel.AppModelBase
import com.veldalia.settings.appmodel.AppModelSupervisionAppElles
import com.veldalia.settings.appmodel.AppModelSupervisionRTM
import com.veldalia.utils.AppModelEnum
import com.veldalia.utils.MainActivityEnum

class DeviceModelSupervision : DeviceModelBase() {
    override val getClientType: Byte = 2

    /**
     * Only APPELLES and RTM get supervision-specific models. Every other enum value falls back to
     * a plain AppModelBase: an unmatched value yields AppModelBase() rather than an error.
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

    override val canShowSurveyDialog: Boolean = false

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

    /**
     * Landscape layout, since portrait orientation is off for this profile.
     */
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

    /**
     * Selects the main screen enum callers receive; the wall-pad profile uses a different value.
     */
    override val getMainActivityEnum: MainActivityEnum = MainActivityEnum.MAIN_SCREEN_SUPERVISION

    override val showAlertActionButtonsAtTopOfTabs: Boolean = true

    override val useActionPlanSoundConfiguration: Boolean = false

    override val clearFocusOnSendMessageEditText: Boolean = false

    override val showNotificationSoundSetting: Boolean = true

    override val canSendKeepAliveLog: Boolean = true

    override val canDirectlyOpenMemoOnClick: Boolean = true
}
