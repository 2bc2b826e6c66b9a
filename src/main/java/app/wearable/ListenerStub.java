/*
 * Abstract receiver for incoming wearable-listener transactions: s0 maps each transaction code to
 * a WearableListener method, and subclasses supply those methods. For codes 1 to 9 and 13, the
 * argument is obtained through E_2.a with the matching CREATOR, E_2.b is then called on the
 * parcel, and only after that is the listener method invoked. Handled codes return true; any other
 * code returns false without reading the parcel.
 */
package app.wearable;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.internal.wearable.E_2;
import com.google.android.gms.internal.wearable.n_2;

import java.util.ArrayList;

public abstract class ListenerStub extends n_2 implements WearableListener {
    @Override
    public final boolean s0(int code, Parcel parcel, Parcel reply) {
        // Codes 1 to 9 each map to one listener method; codes 10 to 12 fall into the inner switch
        // and return false.
        switch (code) {
            case 1:
                DataHolder dataHolder = (DataHolder) E_2.a(parcel, DataHolder.CREATOR);
                E_2.b(parcel);
                onDataChanged(dataHolder);
                return true;
            case 2:
                RpcRequest rpcRequest = (RpcRequest) E_2.a(parcel, RpcRequest.CREATOR);
                E_2.b(parcel);
                onRpcReply(rpcRequest);
                return true;
            case 3:
                EventData eventData = (EventData) E_2.a(parcel, EventData.CREATOR);
                E_2.b(parcel);
                onEvent(eventData);
                return true;
            case 4:
                EventData receivedEventData = (EventData) E_2.a(parcel, EventData.CREATOR);
                E_2.b(parcel);
                onEventReceived(receivedEventData);
                return true;
            case 5:
                // Code 5 carries a list rather than a single object, so it is read with
                // Parcel.createTypedArrayList using the EventData CREATOR and passed whole to
                // onEvents.
                ArrayList createTypedArrayList = parcel.createTypedArrayList(EventData.CREATOR);
                E_2.b(parcel);
                onEvents(createTypedArrayList);
                return true;
            case 6:
                ChannelOpenRequest channelOpenRequest = (ChannelOpenRequest) E_2.a(parcel, ChannelOpenRequest.CREATOR);
                E_2.b(parcel);
                onChannelOpened(channelOpenRequest);
                return true;
            case 7:
                PeerInfo peerInfo = (PeerInfo) E_2.a(parcel, PeerInfo.CREATOR);
                E_2.b(parcel);
                onPeerConnected(peerInfo);
                return true;
            case 8:
                CapabilityInfo capabilityInfo = (CapabilityInfo) E_2.a(parcel, CapabilityInfo.CREATOR);
                E_2.b(parcel);
                onCapabilityChanged(capabilityInfo);
                return true;
            case 9:
                NodeInfo nodeInfo = (NodeInfo) E_2.a(parcel, NodeInfo.CREATOR);
                E_2.b(parcel);
                onNodeChanged(nodeInfo);
                return true;
            default:
                switch (code) {
                    case 13:
                        RpcRequest rpcRequest2 = (RpcRequest) E_2.a(parcel, RpcRequest.CREATOR);
                        RpcCallback rpcCallback = null;
                        // Code 13 carries a second value after the request, a callback binder. A
                        // null binder leaves rpcCallback null; a binder from this process is used
                        // as its local RpcCallback, and any other is wrapped in a new RpcCallback
                        // proxy.
                        IBinder readStrongBinder = parcel.readStrongBinder();
                        if (readStrongBinder != null) {
                            IInterface queryLocalInterface = readStrongBinder.queryLocalInterface("com.google.android.gms.wearable.internal.IRpcResponseCallback");
                            rpcCallback = queryLocalInterface instanceof RpcCallback ? (RpcCallback) queryLocalInterface : new RpcCallback(readStrongBinder, "com.google.android.gms.wearable.internal.IRpcResponseCallback");
                        }
                        E_2.b(parcel);
                        onRpcRequest(rpcRequest2, rpcCallback);
                        return true;
                    case 14:
                        AckEvent ackEvent = (AckEvent) E_2.a(parcel, AckEvent.CREATOR);
                        E_2.b(parcel);
                        return true;
                    default:
                        return false;
                }
        }
    }

    /**
     * The string goes to the n_2 superclass unchanged.
     */
    public ListenerStub(String str) {
        super(str);
    }
}
