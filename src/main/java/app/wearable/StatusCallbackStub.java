/*
 * Abstract receiver for transactions arriving at a status callback: s0 decodes each code's
 * argument and either passes it to a StatusCallback method that subclasses implement, or throws.
 * Handled codes run the callback first, then write a no-exception marker into reply and return
 * true. Codes with no case, and the grouped codes 21, 24, 25 and 31 to 33, return false without
 * reading the parcel. Every other listed code decodes its typed argument through E_2.a and throws
 * whatever ParcelFailures.unsupported builds from the parcel.
 */
package app.wearable;

import android.os.Parcel;

import app.failures.ParcelFailures;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.internal.wearable.E_2;
import com.google.android.gms.internal.wearable.n_2;

public abstract class StatusCallbackStub extends n_2 implements StatusCallback {
    // Only codes 3, 5, 6 and 11 are handled; the other known codes fail once their argument is read.
    @Override
    public final boolean s0(int code, Parcel parcel, Parcel reply) {
        ProbeRequest probeRequest;
        GrantRequest grantRequest;
        ListRequest listRequest;
        ConnectionRequest connectionRequest;
        ServiceRequest serviceRequest;
        ShareRequest shareRequest;
        Status status;
        AckRequest ackRequest;
        AckRequest ackRequest2;
        PingRequest pingRequest;
        SyncRequest syncRequest;
        DataHolder dataHolder;
        PeerRequest peerRequest;
        ChannelEvent channelEvent;
        NodeRequest nodeRequest;
        DataRequest dataRequest;
        CapabilityRequest capabilityRequest;
        ChannelRequest channelRequest;
        EventRequest eventRequest;
        ParcelableInt parcelableInt;
        OpenRequest openRequest;
        CloseRequest closeRequest;
        StatusRequest statusRequest;
        MessageRequest messageRequest;
        switch (code) {
            case 2:
                // In each throwing case E_2.a runs before ParcelFailures.unsupported, so a failure
                // while decoding the argument surfaces before the unsupported failure is built.
                connectionRequest = (ConnectionRequest) E_2.a(parcel, ConnectionRequest.CREATOR);
                throw ParcelFailures.unsupported(parcel);
            case 3:
                dataRequest = (DataRequest) E_2.a(parcel, DataRequest.CREATOR);
                E_2.b(parcel);
                onDataResult(dataRequest);
                // writeNoException comes after the callback, so if the callback throws, no success
                // marker is written and the exception leaves s0 instead.
                reply.writeNoException();
                return true;
            case 4:
                nodeRequest = (NodeRequest) E_2.a(parcel, NodeRequest.CREATOR);
                throw ParcelFailures.unsupported(parcel);
            case 5:
                dataHolder = (DataHolder) E_2.a(parcel, DataHolder.CREATOR);
                E_2.b(parcel);
                onDataChanged(dataHolder);
                reply.writeNoException();
                return true;
            case 6:
                // Code 6 hands the decoded ChannelEvent to onChannelEvent, then follows the same
                // marker-and-true path as codes 3, 5 and 11.
                channelEvent = (ChannelEvent) E_2.a(parcel, ChannelEvent.CREATOR);
                E_2.b(parcel);
                onChannelEvent(channelEvent);
                reply.writeNoException();
                return true;
            case 7:
                serviceRequest = (ServiceRequest) E_2.a(parcel, ServiceRequest.CREATOR);
                throw ParcelFailures.unsupported(parcel);
            case 8:
                shareRequest = (ShareRequest) E_2.a(parcel, ShareRequest.CREATOR);
                throw ParcelFailures.unsupported(parcel);
            case 9:
                probeRequest = (ProbeRequest) E_2.a(parcel, ProbeRequest.CREATOR);
                throw ParcelFailures.unsupported(parcel);
            case 10:
                listRequest = (ListRequest) E_2.a(parcel, ListRequest.CREATOR);
                throw ParcelFailures.unsupported(parcel);
            case 11:
                status = (Status) E_2.a(parcel, Status.CREATOR);
                E_2.b(parcel);
                onAck();
                reply.writeNoException();
                return true;
            case 12:
                grantRequest = (GrantRequest) E_2.a(parcel, GrantRequest.CREATOR);
                throw ParcelFailures.unsupported(parcel);
            case 13:
                openRequest = (OpenRequest) E_2.a(parcel, OpenRequest.CREATOR);
                throw ParcelFailures.unsupported(parcel);
            case 14:
                closeRequest = (CloseRequest) E_2.a(parcel, CloseRequest.CREATOR);
                throw ParcelFailures.unsupported(parcel);
            case 15:
                // Codes 15 and 16 both decode an AckRequest and both throw; only the code number
                // differs between them.
                ackRequest2 = (AckRequest) E_2.a(parcel, AckRequest.CREATOR);
                throw ParcelFailures.unsupported(parcel);
            case 16:
                ackRequest = (AckRequest) E_2.a(parcel, AckRequest.CREATOR);
                throw ParcelFailures.unsupported(parcel);
            case 17:
                pingRequest = (PingRequest) E_2.a(parcel, PingRequest.CREATOR);
                throw ParcelFailures.unsupported(parcel);
            case 18:
                syncRequest = (SyncRequest) E_2.a(parcel, SyncRequest.CREATOR);
                throw ParcelFailures.unsupported(parcel);
            case 19:
                peerRequest = (PeerRequest) E_2.a(parcel, PeerRequest.CREATOR);
                throw ParcelFailures.unsupported(parcel);
            case 20:
                capabilityRequest = (CapabilityRequest) E_2.a(parcel, CapabilityRequest.CREATOR);
                throw ParcelFailures.unsupported(parcel);
            // These labels share the default's path: the codes neither read the parcel nor write
            // to reply, and they return false exactly as an unlisted code does.
            case 21:
            case 24:
            case 25:
            case 31:
            case 32:
            case 33:
            default:
                return false;
            // Cases placed after the default group still match normally, since the position of
            // default in a Java switch doesn't change which case runs, so codes 22 to 40 reach
            // their own branches.
            case 22:
                channelRequest = (ChannelRequest) E_2.a(parcel, ChannelRequest.CREATOR);
                throw ParcelFailures.unsupported(parcel);
            case 23:
                eventRequest = (EventRequest) E_2.a(parcel, EventRequest.CREATOR);
                throw ParcelFailures.unsupported(parcel);
            case 26:
                // Code 26 decodes this package's own ParcelableInt, so ParcelableInt.CREATOR must
                // stay in step with ParcelableInt.writeToParcel for this read to succeed before
                // the throw.
                parcelableInt = (ParcelableInt) E_2.a(parcel, ParcelableInt.CREATOR);
                throw ParcelFailures.unsupported(parcel);
            case 27:
                statusRequest = (StatusRequest) E_2.a(parcel, StatusRequest.CREATOR);
                throw ParcelFailures.unsupported(parcel);
            case 28:
                NodeEvent nodeEvent = (NodeEvent) E_2.a(parcel, NodeEvent.CREATOR);
                throw ParcelFailures.unsupported(parcel);
            case 29:
                RecordRequest recordRequest = (RecordRequest) E_2.a(parcel, RecordRequest.CREATOR);
                throw ParcelFailures.unsupported(parcel);
            case 30:
                TopicRequest topicRequest = (TopicRequest) E_2.a(parcel, TopicRequest.CREATOR);
                throw ParcelFailures.unsupported(parcel);
            case 34:
                messageRequest = (MessageRequest) E_2.a(parcel, MessageRequest.CREATOR);
                throw ParcelFailures.unsupported(parcel);
            case 35:
                ItemRequest itemRequest = (ItemRequest) E_2.a(parcel, ItemRequest.CREATOR);
                throw ParcelFailures.unsupported(parcel);
            case 36:
                PeerEvent peerEvent = (PeerEvent) E_2.a(parcel, PeerEvent.CREATOR);
                throw ParcelFailures.unsupported(parcel);
            case 37:
                ConfigRequest configRequest = (ConfigRequest) E_2.a(parcel, ConfigRequest.CREATOR);
                throw ParcelFailures.unsupported(parcel);
            case 38:
                AckEvent ackEvent = (AckEvent) E_2.a(parcel, AckEvent.CREATOR);
                throw ParcelFailures.unsupported(parcel);
            case 39:
                BlobRequest blobRequest = (BlobRequest) E_2.a(parcel, BlobRequest.CREATOR);
                throw ParcelFailures.unsupported(parcel);
            case 40:
                StreamRequest streamRequest = (StreamRequest) E_2.a(parcel, StreamRequest.CREATOR);
                throw ParcelFailures.unsupported(parcel);
        }
    }

    /**
     * The string goes to the n_2 superclass unchanged; s0 is the only behaviour this class adds.
     */
    public StatusCallbackStub(String str) {
        super(str);
    }
}
