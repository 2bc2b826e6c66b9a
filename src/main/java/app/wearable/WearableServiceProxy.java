/*
 * Binder proxy fixed to the IWearableService descriptor; UriRequest sends its transaction through
 * it.
 */
package app.wearable;

import android.os.IBinder;

import com.google.android.gms.internal.wearable.a_2;

public final class WearableServiceProxy extends a_2 {
    public WearableServiceProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.wearable.internal.IWearableService");
    }
}
