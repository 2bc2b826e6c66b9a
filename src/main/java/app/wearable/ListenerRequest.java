/*
 * Parcelable request carrying a wearable listener plus optional intent filters, an action and a
 * data path. One constructor rebuilds the listener from a binder; the other takes a ListenerSource
 * as the listener and leaves the other three fields null. writeToParcel emits the listener's
 * binder and the three values as numbered fields 2 to 5 between ParcelWriter.beginObject and
 * finishObject.
 */
package app.wearable;

import android.content.IntentFilter;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

import app.parcelable.BaseParcelable;
import app.parcelwriter.ParcelWriter;

public final class ListenerRequest extends BaseParcelable {
    public static final Parcelable.Creator<ListenerRequest> CREATOR = new ListenerRequestCreator();
    public final WearableListener listener;
    public final IntentFilter[] filters;
    public final String action;
    public final String dataPath;

    public ListenerRequest(IBinder iBinder, IntentFilter[] filters, String action, String dataPath) {
        WearableListener listenerProxy;
        if (iBinder != null) {
            // queryLocalInterface returns an implementation only when the binder lives in this
            // process; otherwise a ListenerProxy wraps the remote binder.
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.wearable.internal.IWearableListener");
            listenerProxy = queryLocalInterface instanceof WearableListener ? (WearableListener) queryLocalInterface : new ListenerProxy(iBinder, "com.google.android.gms.wearable.internal.IWearableListener");
        } else {
            listenerProxy = null;
        }
        this.listener = listenerProxy;
        this.filters = filters;
        this.action = action;
        this.dataPath = dataPath;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int header = ParcelWriter.beginObject(parcel, 20293);
        WearableListener wearableListener = this.listener;
        // A null listener is written as a null binder, so a request built from a null IBinder
        // still serializes.
        ParcelWriter.writeBinder(parcel, 2, wearableListener == null ? null : wearableListener.asBinder());
        ParcelWriter.writeTypedArray(parcel, 3, this.filters, flags);
        ParcelWriter.writeString(parcel, 4, this.action);
        ParcelWriter.writeString(parcel, 5, this.dataPath);
        ParcelWriter.finishObject(parcel, header);
    }

    public ListenerRequest(ListenerSource listenerSource) {
        this.listener = listenerSource;
        // getClass() here makes a null source fail with NullPointerException at construction.
        listenerSource.getClass();
        this.filters = null;
        this.action = null;
        this.dataPath = null;
    }
}
