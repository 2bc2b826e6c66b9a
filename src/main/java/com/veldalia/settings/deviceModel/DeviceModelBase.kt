/*
 * Holds the default capability and UI flags for a device type, plus the factory that maps an
 * AppModelEnum to its app model class. Subclasses override only the values that differ, and
 * anything they do not override reads these defaults. Apart from the two functions, the members
 * are open vals with fixed values, except versionCode, which is computed on every read.
 */
package com.veldalia.settings.deviceModel

import android.content.pm.PackageManager

import com.veldalia.settings.LocManagerMode
import com.veldalia.settings.appmodel.AppModelAgrocampus
import com.veldalia.settings.appmodel.AppModelAppElles
import com.veldalia.settings.appmodel.AppModelBase
import com.veldalia.settings.appmodel.AppModelRTM
import com.veldalia.settings.appmodel.AppModelSymetri
import com.veldalia.settings.appmodel.AppModelSystemU
import com.veldalia.sostriggermgr.TriggerMode
import com.veldalia.utils.AppModelEnum
import com.veldalia.utils.MainActivityEnum
import com.veldalia.utils.VeldaLiaAppContext
import com.veldalia.utils.VeldaLiaLog

open class DeviceModelBase {
    /*
     * Client type and platform
     */

    open val getClientType: Byte = 1

    open val getClientPlatform: Byte = 0

    open val getMainActivityEnum: MainActivityEnum = MainActivityEnum.MAIN_SCREEN


    /**
     * Builds a new model object on every call, so no state is shared between calls. Any enum value
     * without its own branch falls to else and gets plain AppModelBase defaults. A new model
     * subclass is reachable here only once it has a branch.
     */
    open fun getAppModel(name: AppModelEnum): AppModelBase {
        return when (name) {
            AppModelEnum.APPELLES -> AppModelAppElles()
            AppModelEnum.AGROCAMPUS -> AppModelAgrocampus()
            AppModelEnum.SYMETRI -> AppModelSymetri()
            AppModelEnum.SYSTEM_U -> AppModelSystemU()
            AppModelEnum.RTM -> AppModelRTM()
            else -> AppModelBase()
        }
    }

    /**
     * Answers false for every mode in the base; because it is open, a subclass can return true for
     * chosen modes.
     */
    open fun isModeOnMainActivity(mode: TriggerMode):Boolean {
        return false
    }

    /*
    * Localization freq
    */
    open val locManagerDefaultMode: LocManagerMode = LocManagerMode.PLAY_SERVICES


    open val showEventNotifications = true
    open val showAlertOutEndedDialog = true
    open val showWrongLocationModeWarning = true
    /**
     * The base uses the app model sent by the server, and the watch model turns this off.
     */
    open val useApplicationModelGotFromServer = true

    open val canCreateService = true

    /*
     * Models
     */
    open val canCreateVoiceMemo: Boolean = true
    open val canUseTriggerModes: Boolean = true
    open val canUseCameraInAlert = true
    /**
     * AppModelBase has a flag with the same name; this one is set per device, and the watch model
     * sets it to false.
     */
    open val showAlertTransmitterScreenAutomatically: Boolean = true

    /*
     * Services & Receivers
     */
    open val canSendLogToServer = false


    /*
     * Vibration & Devices
     */
    open val isVibrationEnabled: Boolean = true

    /**
     * These give the TriggerMode that the on/off and immobility triggers map to; the watch model
     * swaps in its WATCH_ variants.
     */
    open val getOnOffTriggerMode: TriggerMode = TriggerMode.ON_OFF
    open val getImmobilityTriggerMode: TriggerMode = TriggerMode.PHONE_IMMOBILITY

    /*
     * Texts and strings
     */
    open val canShowCrisisInformationDialogAtStart = true
    open val clearFocusOnSendMessageEditText = true


    /*
    * Account and authentification
     */
    open val canCreateAccount = true
    open val canLocalizeFromSettings = true

    /*
     * Permissions
     */
    open val isLocationPermissionRecommended = true
    open val isPhonePermissionRecommended = true

    /*
     * Surveys
     */
    open val canShowSurveyDialog = true


    /*
     * Communications
     */
    open val canReceiverCall112 = true

    /*
     * Alerts
     */
    open val canMakePhoneCall = true

    open val canStartCrisisReceiverActivityOnFollowUpTab = true
    open val canShowEventListWhenNotificationClicked = true
    open val isPortraitOrientation = true

    /*
     * Call112
     */
    open val canUseBackUpSMS = true


    /*
    * Sounds & vibrations
    */
    open val keepRingingWhenAlertIsMonitored = true
    open val useActionPlanSoundConfiguration = true
    open val canPlayMessengerChannelSDSSound = true


    /*
     * Dialogs
     */
    open val canShowWarningReceivedAlertEndedDialog = true

    /*
    * UI Menu
     */
    open val canShowChangePasswordButton = true
    open val canShowLogoutButton = true

    /**
     * The watch model turns this off, along with Crashlytics below.
     */
    open val offlineControllerEnabled: Boolean = true

    open val canStartCrashlytics: Boolean = true

    open val canUseMotionManager: Boolean = true

    open val canEnableProtectionTracking: Boolean = true

    open val canShowNewEventDialog = true

    open val canRemoveCrisisFragmentTab: Boolean = false

    open val canUserBeObserver: Boolean = false

    open val canShowMapZoomView: Boolean = false

    open val canDirectlyOpenMemoOnClick: Boolean = false

    /**
     * The watch model turns off both managers.
     */
    open val canUsePanicButtonManager: Boolean = true
    open val canUseBluetoothManager: Boolean = true

    open val useMultiplePanicButtons: Boolean = false

    open val showAlertActionButtonsAtTopOfTabs: Boolean = false

    open val canPlayLostConnectionSound: Boolean = false

    open val canShowAllCrisisFragmentOnScreen: Boolean = false
    /**
     * Both are off in the base, and the watch model turns them on.
     */
    open val canCheckIfDeviceIsWorn: Boolean = false
    open val canStartScheduledAlert: Boolean = false

    open val useNotificationManagerPriorityMin = false

    open val showNotificationSoundSetting = false

    open val useNotificationManagerImportanceNone = false

    open val useNotificationManagerSecretVisibility = false

    open val infiniteRingingUntilUserManuallyStopsSound = false

    open val canShowAllAlertFragmentOnScreen = false

    open val canSendKeepAliveLog = false

    open val useCustomTriggerModes = false

    /**
     * Retourne le code de version de l'app
     * @return le code de version de l'app
     */
    open val versionCode: Int get() =
            try {
                // Reads the installed package's versionCode through the app context. If the
                // context is null, the safe-call chain stops and the elvis operator gives 0, so a
                // missing context reads as version 0 rather than throwing.
                VeldaLiaAppContext.getContext()
                        ?.packageManager
                        ?.getPackageInfo(VeldaLiaAppContext.getContext()?.packageName ?: "", 0)?.versionCode ?: 0
            } catch (e: PackageManager.NameNotFoundException) {
                        // A NameNotFoundException is logged and also mapped to 0, so every failure
                        // path returns the same 0.
                        VeldaLiaLog.e(e.message, e)
                        0
                    }

}
