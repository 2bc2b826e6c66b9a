/*
 * Holds one target used two ways: apply passes it as an ObjectFunction to
 * ClientLogCollectionUtils.applyPredicate, and e casts it to a BluetoothGattDescriptor to name a
 * readDescriptor call by its UUID. Each cast throws ClassCastException when the target has another
 * type.
 */
package com.veldalia.utils;

import android.bluetooth.BluetoothGattDescriptor;

import mappers.ValueMapper;

import callbacks.ObjectFunction;

import no.nordicsemi.android.ble.BleManagerHandler;

public final class ReadDescriptorLogger implements ValueMapper, BleManagerHandler.e_2 {
    public final Object target;

    public ReadDescriptorLogger(Object target) {
        this.target = target;
    }

    @Override
    public final Object apply(Object obj) {
        return ClientLogCollectionUtils.applyPredicate((ObjectFunction) this.target, obj);
    }

    @Override
    public final String e() {
        return "gatt.readDescriptor(" + ((BluetoothGattDescriptor) this.target).getUuid() + ")";
    }
}
