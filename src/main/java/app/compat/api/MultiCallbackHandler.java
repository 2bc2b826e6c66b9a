/*
 * Acts as one callback object whose target is cast to a different type in each method: a View for
 * content insertion, a BluetoothDevice in b, and a BluetoothGattCharacteristic in e. For
 * insertion, it builds ClipData from the content info, fills a payload builder and passes the
 * built payload to D1.U_2.j.
 */
package app.compat.api;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.ClipData;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;

import no.nordicsemi.android.ble.BleManagerHandler;

public final class MultiCallbackHandler implements G1.f_2, BleManagerHandler.e_2, BleManagerHandler.c_2 {
    public final Object target;

    public MultiCallbackHandler(Object target) {
        this.target = target;
    }

    @Override
    public final boolean a(G1.g_2 inputContentInfo, int flags, Bundle opts) {
        View v = (View) target;

        // Flag 1: a permission for the content has to be requested first.
        if (Build.VERSION.SDK_INT >= 25 && (flags & 1) != 0) {
            try {
                inputContentInfo.a.c();
            } catch (Exception e) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e);
                return false;
            }
            // A new Bundle is made, copying opts when present, so the extra below never changes
            // the caller's Bundle.
            opts = opts == null ? new Bundle() : new Bundle(opts);
            opts.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", (Parcelable) inputContentInfo.a.e());
        }

        ClipData clip = new ClipData(inputContentInfo.a.a(), new ClipData.Item(inputContentInfo.a.b()));
        G1.g_2.c_2 linkUri = inputContentInfo.a;
        D1.i_2.b_2 b;
        // From API 31 the a_2 builder is used; below that, the fields of c_2 are set directly.
        // Both get the same clip and the value 2.
        if (Build.VERSION.SDK_INT >= 31) {
            b = new D1.i_2.a_2(clip, 2);
        }else {
            D1.i_2.c_2 legacy = new D1.i_2.c_2();
            b = legacy;
            legacy.a = clip;
            legacy.b = 2;
        }
        // The link from d() and the options are applied to whichever builder was chosen.
        b.c(linkUri.d());
        b.a(opts);
        // Insertion counts as handled only when j returns null.
        return D1.U_2.j(v, b.b()) == null;
    }

    @Override
    public final void b(Qd.a_2 connector) {
        // Here target must be a BluetoothDevice, or the cast throws.
        connector.a((BluetoothDevice)target);
    }

    @Override
    public final String e() {
        BluetoothGattCharacteristic ch = (BluetoothGattCharacteristic) target;
        // Builds a readable description of the call, naming the characteristic's UUID.
        return "gatt.setCharacteristicNotification(" + ch.getUuid() + ", true)";
    }
}
