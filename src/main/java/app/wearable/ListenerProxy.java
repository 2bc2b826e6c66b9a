/*
 * Binder proxy for a remote listener under the IWearableListener descriptor, built by
 * ListenerRequest when the binder has no WearableListener in this process. It meets the
 * WearableListener interface in type only: every one of its callback methods throws
 * UnsupportedOperationException, so code holding it can pass it on by its binder but cannot invoke
 * it.
 */
package app.wearable;

import android.os.IBinder;

import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.internal.wearable.a_2;

import java.util.ArrayList;

public final class ListenerProxy extends a_2 implements WearableListener {
    /**
     * The binder and descriptor string go straight to the a_2 superclass; ListenerRequest always
     * passes the IWearableListener descriptor here.
     */
    public ListenerProxy(IBinder iBinder, String str) {
        super(iBinder, str);
    }

    // Outgoing calls through this proxy are not supported.
    @Override
    public void onCapabilityChanged(CapabilityInfo capabilityInfo) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void onChannelOpened(ChannelOpenRequest channelOpenRequest) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void onDataChanged(DataHolder dataHolder) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void onEvent(EventData eventData) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void onEventReceived(EventData eventData) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void onEvents(ArrayList arrayList) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void onNodeChanged(NodeInfo nodeInfo) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void onPeerConnected(PeerInfo peerInfo) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void onRpcReply(RpcRequest rpcRequest) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void onRpcRequest(RpcRequest rpcRequest, RpcCallback rpcCallback) {
        throw new UnsupportedOperationException();
    }
}
