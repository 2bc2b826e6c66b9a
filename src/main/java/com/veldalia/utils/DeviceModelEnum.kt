/*
 * Maps integer device-model codes to constants. Code 3 has no constant, so getFromValue returns
 * DEVICE_MODEL_MOBILE for it, as for any unknown code.
 */
package com.veldalia.utils

enum class DeviceModelEnum(val value: Int) {
    DEVICE_MODEL_MOBILE(0),
    DEVICE_MODEL_MOBILE_SDK(1),
    DEVICE_MODEL_SUPERVISION(2),
    DEVICE_MODEL_WEAR_OS_SDK(4),
    DEVICE_MODEL_ANDROID_WATCH_SDK(5),
    DEVICE_MODEL_WALL_PAD_SUPERVISION(6),
    DEVICE_MODEL_WINDOWS11(7);

    companion object {
        @JvmStatic
        fun getFromValue(value: Int) = values().firstOrNull { it.value == value } ?: DEVICE_MODEL_MOBILE
    }
}
