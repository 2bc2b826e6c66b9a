/*
 * Capability profile for a watch client. It sets its own client type and platform codes and uses
 * watch-specific on/off and immobility trigger modes. It does not use the server's application
 * model. Motion sensing, scheduled alerts, server logging and worn-state checks are on, while
 * services, Bluetooth, camera, panic button and vibration are off.
 */
package com.veldalia.settings.deviceModel

import com.veldalia.sostriggermgr.TriggerMode

class DeviceModelWearOSSDK : DeviceModelBase() {
    override val getClientType: Byte = 3

    override val getClientPlatform: Byte = 5

    override val getOnOffTriggerMode: TriggerMode = TriggerMode.WATCH_ON_OFF

    override val getImmobilityTriggerMode: TriggerMode = TriggerMode.WATCH_IMMOBILITY

    override val useApplicationModelGotFromServer: Boolean = false

    override val canUseBluetoothManager: Boolean = false

    override val canUseMotionManager: Boolean = true

    override val canStartScheduledAlert: Boolean = true

    override val isVibrationEnabled: Boolean = false

    override val offlineControllerEnabled: Boolean = false

    override val canSendLogToServer: Boolean = true

    override val canStartCrashlytics: Boolean = false

    override val canCheckIfDeviceIsWorn: Boolean = true

    override val canCreateService: Boolean = false

    override val showAlertTransmitterScreenAutomatically: Boolean = false

    override val canUsePanicButtonManager: Boolean = false

    override val canUseCameraInAlert: Boolean = false
}
