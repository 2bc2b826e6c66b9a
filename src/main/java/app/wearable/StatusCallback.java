/*
 * Binder callback interface; StatusCallbackStub routes codes 11, 3, 6 and 5 to its four methods,
 * in declared order.
 */
package app.wearable;

import android.os.IInterface;

import com.google.android.gms.common.data.DataHolder;

public interface StatusCallback extends IInterface {
    void onAck();

    void onDataResult(DataRequest dataRequest);

    void onChannelEvent(ChannelEvent channelEvent);

    void onDataChanged(DataHolder dataHolder);
}
