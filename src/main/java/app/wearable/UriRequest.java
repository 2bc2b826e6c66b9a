/*
 * Wearable API call that sends a URI and an int of flags to the wearable service and reports back
 * through an IntResult. d builds that result from a Status with value 0; m writes the request
 * parcel and hands it to the service proxy together with a ResultCallbackBinder wrapping this
 * call.
 */
package app.wearable;

import android.net.Uri;
import android.os.Parcel;
import android.os.RemoteException;

import app.client.ApiClient;
import app.results.ApiResult;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.wearable.E_2;

public final class UriRequest extends WearableApiCall {
    public final Uri uri;
    public final int flags;

    public UriRequest(ApiClient apiClient, Uri uri, int flags) {
        super(apiClient);
        this.uri = uri;
        this.flags = flags;
    }

    @Override
    public final ApiResult d(Status status) {
        return new IntResult(status, 0);
    }

    // Sends the callback, the optional URI and the flags as transaction 41 of the wearable service.
    @Override
    public final void m(com.google.android.gms.common.api.a_2.e_2 client) throws RemoteException {
        WearableServiceProxy wearableServiceProxy = (WearableServiceProxy) ((WearableClient) client).getService();
        ResultCallbackBinder callback = new ResultCallbackBinder(this);
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(wearableServiceProxy.d);
        data.writeStrongBinder(callback);
        Uri uri = this.uri;
        int ignored = E_2.a;
        // A leading 0 or 1 marks whether a URI follows, so a null URI is sent as the marker alone
        // and the receiver knows whether to read one.
        if (uri == null) {
            data.writeInt(0);
        } else {
            data.writeInt(1);
            uri.writeToParcel(data, 0);
        }
        data.writeInt(this.flags);
        wearableServiceProxy.s0(data, 41);
    }
}
