/*
 * Uses every DeviceModelBase default unchanged, with no overrides.
 */
package com.veldalia.settings.deviceModel

class DeviceModelMobile : DeviceModelBase()
