/*
 * Binder interface for ten wearable event callbacks; ListenerStub dispatches incoming transactions
 * to these methods, and ListenerProxy implements every one by throwing. onRpcRequest alone takes a
 * second argument, an RpcCallback.
 */
package app.wearable;

import android.os.IInterface;

import com.google.android.gms.common.data.DataHolder;

import java.util.ArrayList;

public interface WearableListener extends IInterface {
    void onCapabilityChanged(CapabilityInfo capabilityInfo);

    void onChannelOpened(ChannelOpenRequest channelOpenRequest);

    void onDataChanged(DataHolder dataHolder);

    void onEvent(EventData eventData);

    void onEventReceived(EventData eventData);

    void onEvents(ArrayList arrayList);

    void onNodeChanged(NodeInfo nodeInfo);

    void onPeerConnected(PeerInfo peerInfo);

    void onRpcReply(RpcRequest rpcRequest);

    void onRpcRequest(RpcRequest rpcRequest, RpcCallback rpcCallback);
}
