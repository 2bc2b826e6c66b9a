/*
 * Mutable holder pairing a PBState, starting at BaseState, with a device address starting as an
 * empty string.
 */
package com.veldalia.panicbutton.pbmanager;

import com.veldalia.panicbutton.panicbuttonstate.PBState;

@SuppressWarnings("WeakerAccess")
class DeviceStateWithAddress {
    PBState state = PBState.BaseState;
    String deviceAddress;

    DeviceStateWithAddress()
    {
        deviceAddress = "";
    }
}
