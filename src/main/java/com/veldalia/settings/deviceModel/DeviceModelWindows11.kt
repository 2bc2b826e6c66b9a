/*
 * Differs from DeviceModelBase only by defaulting location management to LEGACY mode.
 */
package com.veldalia.settings.deviceModel

import com.veldalia.settings.LocManagerMode

class DeviceModelWindows11 : DeviceModelBase() {
    override val locManagerDefaultMode: LocManagerMode = LocManagerMode.LEGACY
}
