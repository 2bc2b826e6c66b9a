/*
 * Fixed capability profile: pins the client platform code and a version number, and turns off each
 * hardware, service and alert-screen feature it overrides. Members not overridden keep
 * DeviceModelBase's value.
 */
package com.veldalia.settings.deviceModel

class DeviceModelMobileSDK : DeviceModelBase() {
    override val getClientPlatform: Byte = 3

    /**
     * A getter with no backing field, yet it yields the same constant on every read.
     */
    override val versionCode: Int
        get() = 76

    override val canCreateVoiceMemo: Boolean = false

    override val canCreateService: Boolean = false

    override val canStartCrashlytics: Boolean = false

    override val canUseBluetoothManager: Boolean = false

    override val canUseCameraInAlert: Boolean = false

    override val canUseMotionManager: Boolean = false

    override val canUsePanicButtonManager: Boolean = false

    override val canUseTriggerModes: Boolean = false

    override val isVibrationEnabled: Boolean = false

    override val offlineControllerEnabled: Boolean = false

    override val showAlertTransmitterScreenAutomatically: Boolean = false
}
