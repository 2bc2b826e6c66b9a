/*
 * Lists the events that can raise an SOS, giving each one a byte code and a server key, and sorts
 * them into groups through boolean properties. The byte codes run from 0 to 33 in declaration
 * order, and fromValue turns a code back into a mode, falling back to UNDEFINED. Server keys link
 * a mode to a preference: modes with a blank key have none, so triggerModeToPreferenceKey returns
 * null for them, while triggerModeStringToTriggerMode looks a mode up by its exact key. The groups
 * overlap; for example, PANIC_BUTTON_FALL is automatic, Bluetooth, panic-button and in-application
 * all at once.
 */
package com.veldalia.sostriggermgr

/*=============================================================================
| Trigger mode
|    List of different mode that can trigger a SOS
|----------------------------------------------------------------------------
*/

enum class TriggerMode(val value : Byte, private val triggerModeServerKey: String) {
    /**
     * fromValue matches on the byte value, so each value must stay distinct; with a duplicate,
     * fromValue would return whichever mode is declared first.
     */
    UNDEFINED                                       (0, ""),
    SOS_BUTTON                                      (1, ""),
    WARNING_TIMEOUT                                 (2, ""),
    VOLUME_BUTTON                                   (3, ""),
    WIRED_HEADSET_BUTTON                            (4, ""),
    WIRED_HEADSET_EAR_OFF                           (5, ""),
    BLUETOOTH_HEADSET_MM_BUTTON                     (6, ""),
    LOCK_SCREEN                                     (7, "SOS_TRIGGERMODE_LOCKSCREEN"),
    ON_OFF                                          (8, "SOS_TRIGGERMODE_ONOFF"),
    TRIPLE_TAP                                      (9, ""),
    PANIC_BUTTON_PRESS                              (10,"SOS_TRIGGERMODE_BTPANICBUTTONPRESS"),
    PANIC_BUTTON_FALL                               (11,"SOS_TRIGGERMODE_BTPANICBUTTONFALL"),
    PHONE_IMMOBILITY                                (12,"SOS_TRIGGERMODE_IMMOBILITY_PHONE"),
    PANIC_BUTTON_IMMOBILITY                         (13,"SOS_TRIGGERMODE_IMMOBILITY_PB"),
    PHONE_AND_PANIC_BUTTON_IMMOBILITY               (14,"SOS_TRIGGERMODE_IMMOBILITY_PHONE_PB"),
    PHONE_VERTICALITY_LOSS                          (15,"SOS_TRIGGERMODE_VERTICALITY_PHONE"),
    LONE_WORKERS_PROTECTION_DEVICE_SOS_BUTTON       (16,""),
    LONE_WORKERS_PROTECTION_DEVICE_IMMOBILITY       (17,""),
    LONE_WORKERS_PROTECTION_DEVICE_VERTICALITY_LOSS (18,""),
    SCHEDULED                                       (19,"SOS_TRIGGERMODE_SCHEDULED"),
    HARDWARE_SOS_BUTTON                             (20,"SOS_TRIGGERMODE_FUNCTION_KEY_CROSSCALL"),
    EXTERNAL_DEVICE                                 (21,""),
    HEART_RATE                                      (22, "SOS_TRIGGERMODE_HEART_RATE"),
    WIDGET_SOS_BUTTON                               (23, ""),
    WATCH_SOS_BUTTON                                (24, ""),
    WATCH_ON_OFF                                    (25, ""),
    WATCH_IMMOBILITY                                (26, ""),
    LONE_WORKERS_PROTECTION_DEVICE_RIP_CORD         (27, ""),
    CONNECTED_SHOE_FALL                             (28, "SOS_TRIGGERMODE_CONNECTEDSHOE_FALL"),
    CONNECTED_SHOE_IMMOBILITY                       (29, "SOS_TRIGGERMODE_CONNECTEDSHOE_IMMOBILIY"),
    SOS_BUTTON_CALL                                 (30, "SOS_TRIGGERMODE_SOSBUTTON_CALL"),
    SOS_BUTTON_MESSAGE                              (31, "SOS_TRIGGERMODE_SOSBUTTON_MESSAGE"),
    NETWORK_LOSS                                    (32, "SOS_TRIGGERMODE_NETWORK_LOSS"),
    RESUMPTION                                      (33, "SOS_TRIGGERMODE_RESUMPTION");

    /**
     * True only for PHONE_IMMOBILITY and PHONE_VERTICALITY_LOSS, and both of these are also
     * automatic modes.
     */
    fun disableWhenPowerConnected(): Boolean {
        return this == PHONE_IMMOBILITY || this == PHONE_VERTICALITY_LOSS
    }

    /**
     * Thirteen modes qualify, including NETWORK_LOSS and RESUMPTION; no button mode such as
     * SOS_BUTTON or PANIC_BUTTON_PRESS is among them.
     */
    val isAutomaticMode: Boolean
        get() {
            return this == PANIC_BUTTON_FALL
                    || this == PHONE_IMMOBILITY
                    || this == PANIC_BUTTON_IMMOBILITY
                    || this == PHONE_AND_PANIC_BUTTON_IMMOBILITY
                    || this == PHONE_VERTICALITY_LOSS
                    || this == LONE_WORKERS_PROTECTION_DEVICE_IMMOBILITY
                    || this == LONE_WORKERS_PROTECTION_DEVICE_VERTICALITY_LOSS
                    || this == HEART_RATE
                    || this == WATCH_IMMOBILITY
                    || this == RESUMPTION
                    || this == CONNECTED_SHOE_FALL
                    || this == CONNECTED_SHOE_IMMOBILITY
                    || this == NETWORK_LOSS
        }

    /**
     * Every panic-button mode and both connected-shoe modes are listed here, so isPanicButtonMode
     * and isParadeMode each imply isBluetoothMode.
     */
    val isBluetoothMode: Boolean
        get() {
            return this == PANIC_BUTTON_PRESS
                    || this == PANIC_BUTTON_FALL
                    || this == PHONE_AND_PANIC_BUTTON_IMMOBILITY
                    || this == PANIC_BUTTON_IMMOBILITY
                    || this == CONNECTED_SHOE_FALL
                    || this == CONNECTED_SHOE_IMMOBILITY
        }

    /**
     * Eleven modes qualify; CONNECTED_SHOE_FALL is included but CONNECTED_SHOE_IMMOBILITY is not,
     * so the two shoe modes give different answers here.
     */
    val isInVeldaLiaApplication: Boolean
        get() {
            return this == PHONE_IMMOBILITY
                    || this == PHONE_VERTICALITY_LOSS
                    || this == LOCK_SCREEN
                    || this == ON_OFF
                    || this == SCHEDULED
                    || this == PANIC_BUTTON_PRESS
                    || this == PANIC_BUTTON_IMMOBILITY
                    || this == PANIC_BUTTON_FALL
                    || this == PHONE_AND_PANIC_BUTTON_IMMOBILITY
                    || this == CONNECTED_SHOE_FALL
                    || this == NETWORK_LOSS
        }

    /**
     * The four modes whose names contain PANIC_BUTTON; this group is a subset of isBluetoothMode.
     */
    val isPanicButtonMode: Boolean
        get() {
            return this == PANIC_BUTTON_PRESS
                    || this == PANIC_BUTTON_FALL
                    || this == PHONE_AND_PANIC_BUTTON_IMMOBILITY
                    || this == PANIC_BUTTON_IMMOBILITY
        }

    /**
     * Only the two connected-shoe modes are true here, and both are also Bluetooth and automatic
     * modes.
     */
    val isParadeMode: Boolean
        get() {
            return this == CONNECTED_SHOE_FALL
                    || this == CONNECTED_SHOE_IMMOBILITY
        }

    /**
     * A blank key, including one that is only whitespace, yields null, so LOCK_SCREEN gives
     * "SOS_TRIGGERMODE_LOCKSCREEN" while SOS_BUTTON gives null.
     */
    fun triggerModeToPreferenceKey(): String? {
        with(triggerModeServerKey) {
            return if (isBlank()) null else this
        }
    }

    companion object {

        /**
         * Searches every entry in declaration order; an unknown code such as 34 or a negative byte
         * returns UNDEFINED rather than throwing.
         */
        @JvmStatic
        fun fromValue(value: Byte): TriggerMode = values().find { it.value == value } ?: UNDEFINED

        /**
         * Matches the server key exactly and case-sensitively; a null or unmatched input returns
         * null rather than UNDEFINED, unlike fromValue.
         */
        @JvmStatic
        fun triggerModeStringToTriggerMode(input: String?): TriggerMode? = values().find { it.triggerModeServerKey == input }

    }
}
