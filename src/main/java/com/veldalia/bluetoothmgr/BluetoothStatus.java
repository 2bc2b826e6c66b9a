/*
 * Holds one integer Bluetooth state code that callers set directly and read back through
 * predicates that group several codes together. label turns the code into its constant's name, and
 * dump logs that name only when debug logging is enabled for this tag.
 */
package com.veldalia.bluetoothmgr;

import com.veldalia.utils.VeldaLiaLog;

public class BluetoothStatus {
    private static final String LOGTAG = "BluetoothStatus";
    public static final int BT_ST_UNDEF = 0;
    public static final int BT_ST_OFF = 1;
    public static final int BT_ST_ON = 2;
    public static final int BT_ST_DEVICE_CONNECTING = 3;
    public static final int BT_ST_DEVICE_CONNECTED = 4;
    public static final int BT_ST_DEVICE_SCO_ON = 5;
    public static final int BT_ST_UNSUPPORTED = 6;
    /**
     * Starts at BT_ST_UNDEF; setBtStatus accepts any int, so this can hold values outside 0 to 6.
     */
    private int mBtStatus;

    public BluetoothStatus() {
        mBtStatus = BT_ST_UNDEF;
    }

    public int btStatus() {
        return mBtStatus;
    }

    public void dump() {
        // 3 = debug log level
        if (VeldaLiaLog.isLoggable(LOGTAG, 3)) {
            VeldaLiaLog.d(LOGTAG, "Bluetooth Status : " + label());
        }
    }

    public boolean isBtDeviceConnected() {
        return mBtStatus == BT_ST_DEVICE_CONNECTED;
    }

    /**
     * Also true for BT_ST_DEVICE_SCO_ON, which isBtDeviceConnected does not count.
     */
    public boolean isBtHeadsetConnected() {
        return ((mBtStatus == BT_ST_DEVICE_CONNECTED) || (mBtStatus == BT_ST_DEVICE_SCO_ON));
    }

    /**
     * Only OFF and UNSUPPORTED count as off, so UNDEF (the state of a new instance) and any
     * unknown code both report true.
     */
    public boolean isBtOn() {
        return (mBtStatus != BT_ST_OFF && mBtStatus != BT_ST_UNSUPPORTED);
    }

    public String label() {
        String l;
        // UNDEF has no case here, so it and any out-of-range code both give "Error".
        switch (mBtStatus) {
        default:
            l = "Error";
            break;
        case BT_ST_OFF:
            l = "BT_ST_OFF";
            break;
        case BT_ST_ON:
            l = "BT_ST_ON";
            break;
        case BT_ST_DEVICE_CONNECTING:
            l = "BT_ST_DEVICE_CONNECTING";
            break;
        case BT_ST_DEVICE_CONNECTED:
            l = "BT_ST_DEVICE_CONNECTED";
            break;
        case BT_ST_DEVICE_SCO_ON:
            l = "BT_ST_DEVICE_SCO_ON";
            break;
        case BT_ST_UNSUPPORTED:
            l = "BT_ST_UNSUPPORTED";
            break;
        }
        return l;
    }

    public void setBtStatus(int bluetoothStatus) {
        mBtStatus = bluetoothStatus;
    }

}
