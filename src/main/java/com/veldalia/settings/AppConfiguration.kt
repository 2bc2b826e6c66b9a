/*
 * Serves as one process-wide lookup for feature flags and device-dependent values, held as two
 * models: a device model and an app model. Each getter reads one property of one of these models
 * and returns it unchanged, except canShowAlertTransmitterScreenAutomatically, which requires both
 * to agree. refreshAppConfiguration replaces both models. It picks a device model class from the
 * stored device model setting, then asks that device model for the app model matching the stored
 * app model setting. Until it runs, every getter answers from the base-class defaults, so
 * refreshing must come before device-specific reads and again after either setting changes.
 */
package com.veldalia.settings

import com.veldalia.settings.appmodel.AppModelBase
import com.veldalia.settings.deviceModel.DeviceModelAndroidWatchSDK
import com.veldalia.settings.deviceModel.DeviceModelBase
import com.veldalia.settings.deviceModel.DeviceModelMobile
import com.veldalia.settings.deviceModel.DeviceModelMobileSDK
import com.veldalia.settings.deviceModel.DeviceModelSupervision
import com.veldalia.settings.deviceModel.DeviceModelWallPadSupervision
import com.veldalia.settings.deviceModel.DeviceModelWearOSSDK
import com.veldalia.settings.deviceModel.DeviceModelWindows11
import com.veldalia.sostriggermgr.TriggerMode
import com.veldalia.utils.DeviceModelEnum
import com.veldalia.utils.MainActivityEnum
import com.veldalia.utils.VeldaLiaLog

object AppConfiguration {
	/**
	 * Reassigned only in refreshAppConfiguration; it starts as a plain AppModelBase so the
	 * app-model getters have values before the first refresh.
	 */
	private var mAppModel: AppModelBase = AppModelBase()
	/**
	 * Chosen from the device model setting. It also produces mAppModel, so it must be assigned
	 * before mAppModel on every refresh.
	 */
	private var mDeviceModel: DeviceModelBase = DeviceModelBase()
	
	@JvmStatic
	fun canCheckIfDeviceIsWorn(): Boolean {
		return mDeviceModel.canCheckIfDeviceIsWorn
	}
	
	@JvmStatic
	fun canDirectlyOpenMemoOnClick(): Boolean {
		return mDeviceModel.canDirectlyOpenMemoOnClick
	}
	
	@JvmStatic
	fun canOpenMainActivityWhenAlertStartsOrStops(): Boolean {
		return mAppModel.openMainActivityWhenAlertStartsOrStops
	}
	
	@JvmStatic
	fun canShowAlertOutEndedDialog(): Boolean {
		return mDeviceModel.showAlertOutEndedDialog
	}
	
	@JvmStatic
	fun canShowAlertTransmitterScreenAutomatically(): Boolean {
		// True only when both models allow it. For example, an app model that wants the screen
		// paired with a device model that does not gives false.
		return mAppModel.showAlertTransmitterScreenAutomatically && mDeviceModel.showAlertTransmitterScreenAutomatically
	}
	
	@JvmStatic
	fun canShowChangePasswordButton(): Boolean {
		return mDeviceModel.canShowChangePasswordButton
	}
	
	@JvmStatic
	fun canShowEventListWhenNotificationClicked(): Boolean {
		return mDeviceModel.canShowEventListWhenNotificationClicked
	}
	
	@JvmStatic
	fun canShowEventNotifications(): Boolean {
		return mDeviceModel.showEventNotifications
	}
	
	@JvmStatic
	fun canShowLogoutButton(): Boolean {
		return mDeviceModel.canShowLogoutButton
	}
	
	@JvmStatic
	fun canShowWrongLocationModeWarning(): Boolean {
		return mDeviceModel.showWrongLocationModeWarning
	}
	
	@JvmStatic
	fun canStartCrashlytics(): Boolean {
		return mDeviceModel.canStartCrashlytics
	}
	
	@JvmStatic
	fun canUseMotionManager(): Boolean {
		return mDeviceModel.canUseMotionManager
	}
	
	@JvmStatic
	fun canUseMultiplePanicButtons(): Boolean {
		return mDeviceModel.useMultiplePanicButtons
	}
	
	@JvmStatic
	fun canUseNotificationManagerImportanceNone(): Boolean {
		return mDeviceModel.useNotificationManagerImportanceNone
	}
	
	@JvmStatic
	fun canUseNotificationManagerPriorityMin(): Boolean {
		return mDeviceModel.useNotificationManagerPriorityMin
	}
	
	@JvmStatic
	fun canUseNotificationManagerSecretVisibility(): Boolean {
		return mDeviceModel.useNotificationManagerSecretVisibility
	}
	
	@JvmStatic
	fun canUsePanicButtonManager(): Boolean {
		return mDeviceModel.canUsePanicButtonManager
	}
	
	@JvmStatic
	fun canUserBeObserver(): Boolean {
		return mDeviceModel.canUserBeObserver
	}
	
	@JvmStatic
	fun getClientPlatform(): Byte {
		return mDeviceModel.getClientPlatform
	}
	
	@JvmStatic
	fun getClientType(): Byte {
		return mDeviceModel.getClientType
	}
	
	@JvmStatic
	fun getLocManagerDefaultMode(): LocManagerMode {
		return mDeviceModel.locManagerDefaultMode
	}
	
	@JvmStatic
	fun getMainActivityEnum(): MainActivityEnum {
		return mDeviceModel.getMainActivityEnum
	}
	
	@JvmStatic
	fun getVersionCode(): Int {
		return mDeviceModel.versionCode
	}
	
	@JvmStatic
	fun isPortraitOrientation(): Boolean {
		return mDeviceModel.isPortraitOrientation
	}
	
	
	@JvmStatic
	fun refreshAppConfiguration() {
		VeldaLiaLog.v("refreshAppModel")
		// The raw stored setting is mapped to a DeviceModelEnum before a model class is chosen.
		val deviceModel = DeviceModelEnum.getFromValue(VeldaLiaSettingsProxy.deviceModel())
		// A new instance is built on every refresh, so state held by the previous device model
		// object is not carried over. The when has no else branch, so adding a DeviceModelEnum
		// constant stops compilation until a matching branch is written here.
		mDeviceModel = when (deviceModel) {
			DeviceModelEnum.DEVICE_MODEL_MOBILE -> DeviceModelMobile()
			DeviceModelEnum.DEVICE_MODEL_MOBILE_SDK -> DeviceModelMobileSDK()
			DeviceModelEnum.DEVICE_MODEL_SUPERVISION -> DeviceModelSupervision()
			DeviceModelEnum.DEVICE_MODEL_WALL_PAD_SUPERVISION -> DeviceModelWallPadSupervision()
			DeviceModelEnum.DEVICE_MODEL_WEAR_OS_SDK -> DeviceModelWearOSSDK()
			DeviceModelEnum.DEVICE_MODEL_ANDROID_WATCH_SDK -> DeviceModelAndroidWatchSDK()
			DeviceModelEnum.DEVICE_MODEL_WINDOWS11 -> DeviceModelWindows11()
		}
		// Read after mDeviceModel is replaced, so the stored app model value is resolved by the
		// newly chosen device model. Swapping these steps would resolve it against the previous
		// device. The same stored value can yield different app models on different devices.
		val appModel = VeldaLiaSettingsProxy.appModel()
		mAppModel = mDeviceModel.getAppModel(appModel)
	}
	
	fun canClearFocusOnSendMessageEditText(): Boolean {
		return mDeviceModel.clearFocusOnSendMessageEditText
	}
	
	fun canCreateAccount(): Boolean {
		return mDeviceModel.canCreateAccount
	}
	
	fun canCreateService(): Boolean {
		return mDeviceModel.canCreateService
	}
	
	fun canCreateVoiceMemo(): Boolean {
		return mDeviceModel.canCreateVoiceMemo
	}
	
	/**
	 * The alert history display flags come from the app model, so they follow whichever app model
	 * the device model returned at the last refresh.
	 */
	fun canDisplayInteractionModeInAlertHistory(): Boolean {
		return mAppModel.displayInteractionModeInAlertHistory
	}
	
	fun canDisplayTriggerModeInAlertHistory(): Boolean {
		return mAppModel.displayTriggerModeInAlertHistory
	}
	
	fun canEnableProtectionTracking(): Boolean {
		return mDeviceModel.canEnableProtectionTracking
	}
	
	fun canKeepRingingWhenAlertIsMonitored(): Boolean {
		return mDeviceModel.keepRingingWhenAlertIsMonitored
	}
	
	fun canLocalizeFromSettings(): Boolean {
		return mDeviceModel.canLocalizeFromSettings
	}
	
	fun canMakePhoneCall(): Boolean {
		return mDeviceModel.canMakePhoneCall
	}
	
	fun canPlayLostConnectionSound(): Boolean {
		return mDeviceModel.canPlayLostConnectionSound
	}
	
	fun canPlayMessengerChannelSDSSound(): Boolean {
		return mDeviceModel.canPlayMessengerChannelSDSSound
	}
	
	fun canReceiverCall112(): Boolean {
		return mDeviceModel.canReceiverCall112
	}
	
	fun canRemoveCrisisFragmentTab(): Boolean {
		return mDeviceModel.canRemoveCrisisFragmentTab
	}
	
	fun canSendKeepAliveLog(): Boolean {
		return mDeviceModel.canSendKeepAliveLog
	}
	
	fun canSendLogToServer(): Boolean {
		return mDeviceModel.canSendLogToServer
	}
	
	fun canShowAlertActionButtonsAtTopOfTabs(): Boolean {
		return mDeviceModel.showAlertActionButtonsAtTopOfTabs
	}
	
	/**
	 * The three alert receiver button flags are app-model settings and do not depend on the device
	 * model directly; the device model only decides which app model is in use.
	 */
	fun canShowAlertReceiverCallEmitterButton(): Boolean {
		return mAppModel.showAlertReceiverCallEmitterButton
	}
	
	fun canShowAlertReceiverMessageEmitterButton(): Boolean {
		return mAppModel.showAlertReceiverMessageEmitterButton
	}
	
	fun canShowAlertReceiverQualifyAlertButton(): Boolean {
		return mAppModel.showAlertReceiverQualifyAlertButton
	}
	
	fun canShowAllAlertFragmentOnScreen(): Boolean {
		return mDeviceModel.canShowAllAlertFragmentOnScreen
	}
	
	fun canShowAllCrisisFragmentOnScreen(): Boolean {
		return mDeviceModel.canShowAllCrisisFragmentOnScreen
	}
	
	fun canShowCrisisInformationDialogAtStart(): Boolean {
		return mDeviceModel.canShowCrisisInformationDialogAtStart
	}
	
	/**
	 * Taken from the app model, unlike the trigger mode getters further down, which read the
	 * device model.
	 */
	fun canShowDialogWhenTryingToDisableTriggerMode(): Boolean {
		return mAppModel.showDialogWhenTryingToDisableTriggerMode
	}
	
	fun canShowMapZoomView(): Boolean {
		return mDeviceModel.canShowMapZoomView
	}
	
	fun canShowNewEventDialog(): Boolean {
		return mDeviceModel.canShowNewEventDialog
	}
	
	fun canShowNotificationSoundSetting(): Boolean {
		return mDeviceModel.showNotificationSoundSetting
	}
	
	fun canShowSurveyDialog(): Boolean {
		return mDeviceModel.canShowSurveyDialog
	}
	
	fun canShowWarningReceivedAlertEndedDialog(): Boolean {
		return mDeviceModel.canShowWarningReceivedAlertEndedDialog
	}
	
	fun canStartCrisisReceiverActivityOnFollowUpTab(): Boolean {
		return mDeviceModel.canStartCrisisReceiverActivityOnFollowUpTab
	}
	
	fun canStartScheduledAlert(): Boolean {
		return mDeviceModel.canStartScheduledAlert
	}
	
	fun canUseActionPlanSoundConfiguration(): Boolean {
		return mDeviceModel.useActionPlanSoundConfiguration
	}
	
	/**
	 * Read from the device model, not the app model, so it does not change with the stored app
	 * model setting.
	 */
	fun canUseApplicationModelGotFromServer(): Boolean {
		return mDeviceModel.useApplicationModelGotFromServer
	}
	
	fun canUseBackUpSMS(): Boolean {
		return mDeviceModel.canUseBackUpSMS
	}
	
	fun canUseBluetoothManager(): Boolean {
		return mDeviceModel.canUseBluetoothManager
	}
	
	fun canUseCameraInAlert(): Boolean {
		return mDeviceModel.canUseCameraInAlert
	}
	
	fun canUseCustomTriggerModes(): Boolean {
		return mDeviceModel.useCustomTriggerModes
	}
	
	fun canUseTriggerModes(): Boolean {
		return mDeviceModel.canUseTriggerModes
	}
	
	/**
	 * The text getters return the Int that the current app model holds; this object passes it
	 * through without checking it.
	 */
	fun getContactsText(): Int {
		return mAppModel.contactsText
	}
	
	/**
	 * Returns the device model's TriggerMode for immobility as-is; a refresh can replace it with a
	 * different device's value.
	 */
	fun getImmobilityTriggerMode(): TriggerMode {
		return mDeviceModel.getImmobilityTriggerMode
	}
	
	fun getRGPDText(): Int {
		return mAppModel.rGPDText
	}
	
	fun getWelcomeText(): Int {
		return mAppModel.welcomeText
	}
	
	fun isInfiniteRingingUntilUserManuallyStopsSound(): Boolean {
		return mDeviceModel.infiniteRingingUntilUserManuallyStopsSound
	}
	
	fun isLocationPermissionRecommended(): Boolean {
		return mDeviceModel.isLocationPermissionRecommended
	}
	
	/**
	 * A null mode throws NullPointerException at the !! before the device model is consulted, so
	 * callers must pass a non-null TriggerMode despite the nullable parameter.
	 */
	fun isModeOnMainActivity(mode: TriggerMode?): Boolean {
		return mDeviceModel.isModeOnMainActivity(mode!!)
	}
	
	fun isOfflineControllerEnabled(): Boolean {
		return mDeviceModel.offlineControllerEnabled
	}
	
	/**
	 * Returns the device model's on-off TriggerMode, read the same way as
	 * getImmobilityTriggerMode.
	 */
	fun isOnOffTriggerMode(): TriggerMode {
		return mDeviceModel.getOnOffTriggerMode
	}
	
	fun isPhonePermissionRecommended(): Boolean {
		return mDeviceModel.isPhonePermissionRecommended
	}
	
	/**
	 * Comes from the app model, so a refresh that selects a different app model can change the
	 * answer.
	 */
	fun isUserInfoDialogAuthorized(): Boolean {
		return mAppModel.userInfoDialogAuthorized
	}
	
	/**
	 * Like every getter here, it reads the current model at call time. A refresh changes later
	 * answers but not values that callers have already stored.
	 */
	fun isVibrationEnabled(): Boolean {
		return mDeviceModel.isVibrationEnabled
	}
}
