/*
 * Lets the device send logs, check whether it is worn and start scheduled alerts. It turns off
 * services, the offline controller, Crashlytics, vibration, the panic-button and Bluetooth
 * managers, and the server-provided app model. The trigger modes switch to their WATCH_ variants.
 * Each override is a getter, so it is evaluated on every read.
 */
package com.veldalia.settings.deviceModel

import com.veldalia.sostriggermgr.TriggerMode

class DeviceModelAndroidWatchSDK : DeviceModelBase() {
    override val canSendLogToServer: Boolean
        get() = true
    override val canCreateService: Boolean
        get() = false
    override val offlineControllerEnabled: Boolean
        get() = false
    override val canStartCrashlytics: Boolean
        get() = false
    /**
     * Replaces the base client type 1 with 3.
     */
    override val getClientType: Byte
        get() = 3
    override val getOnOffTriggerMode: TriggerMode
        get() = TriggerMode.WATCH_ON_OFF
    override val getImmobilityTriggerMode: TriggerMode
        get() = TriggerMode.WATCH_IMMOBILITY
    override val useApplicationModelGotFromServer: Boolean
        get() = false
    override val showAlertTransmitterScreenAutomatically: Boolean
        get() = false
    override val isVibrationEnabled: Boolean
        get() = false
    override val canUsePanicButtonManager: Boolean
        get() = false
    override val canUseBluetoothManager: Boolean
        get() = false
    override val canCheckIfDeviceIsWorn: Boolean
        get() = true
    override val canStartScheduledAlert: Boolean
        get() = true
}
