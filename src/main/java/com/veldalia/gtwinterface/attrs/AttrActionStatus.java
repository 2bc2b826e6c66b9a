/*
 * Holds the status of one action item (an id, an owner id, a state byte, an int counter and a
 * timestamp) and moves it to and from a ByteBuffer. writeBuffer puts a version byte and then the
 * fields. readBuffer takes the version byte and, for version 1, hands off to readObjV1, which
 * reads the fields in the same order; length gives the byte count of that layout. The timestamp is
 * held in Linux form in memory and is converted to or from Windows form only at the buffer.
 */
package com.veldalia.gtwinterface.attrs;

import com.veldalia.utils.VeldaLiaAppContext;
import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;

public class AttrActionStatus extends Attr {
    private static final String LOGTAG = "AttrActionStatus";
    private static final byte ACTIONSTATUS_OBJ_V1 = 1;

    // ItemState values
    public static final byte REQUESTED_STATE_NOCHANGE = 0x00;
    /**
     * A new instance starts at WF1_PENDING, not at NOCHANGE.
     */
    public static final byte REQUESTED_STATE_WF1_PENDING = 0x01;
    public static final byte REQUESTED_STATE_WF1_ONGOING = 0x02;
    public static final byte REQUESTED_STATE_WF1_COMPLETED = 0x03;
    public static final byte REQUESTED_STATE_WF1_CANCELLED = 0x04;
    public static final byte REQUESTED_STATE_WF1_FAILED = 0x05;
    
    // vars
    private int mItemId;
    private AttrObjectId mItemOwnerId;
    private byte mItemState;
    private int mItemStateInc;
    private long mItemStateDateTime;
    
    // For version byte
    private byte ACTIONSTATUS_OBJ_CURRENT_VER;

    public AttrActionStatus() {
        super();
        
        // ItemId
        mItemId = 0;
        
        // ItemOwner
        mItemOwnerId = new AttrObjectId();
        
        // ItemState
        mItemState = REQUESTED_STATE_WF1_PENDING;
        
        // ItemStateInc
        mItemStateInc = 0;
        
        // ItemStateDateTime
        mItemStateDateTime = 0;

        // version byte
        ACTIONSTATUS_OBJ_CURRENT_VER = ACTIONSTATUS_OBJ_V1;
    }
    
    /**
     * The owner id is taken by reference, so the copy and the source share one AttrObjectId, and a
     * change to it through either shows in both.
     */
    public AttrActionStatus(AttrActionStatus i) {
        super();
        
        // ItemId
        mItemId = i.itemId();
        
        // ItemOwner
        mItemOwnerId = i.itemOwnerId();
        
        // ItemState
        mItemState = i.itemState();
        
        // ItemStateInc
        mItemStateInc = i.itemStateInc();
        
        // ItemStateDateTime
        mItemStateDateTime = i.itemStateDateTime();

        // version byte
        ACTIONSTATUS_OBJ_CURRENT_VER = i.actionCurrentVersion();
    }

    // Id
    public int itemId() {
        return mItemId;
    }
    public void itemId(int id) {
        mItemId = id;
    }

    // Owner
    public AttrObjectId itemOwnerId() {
        return mItemOwnerId;
    }
    public void itemOwnerId(AttrObjectId o) {
        mItemOwnerId = o;
    }

    // State
    public byte itemState() {
        return mItemState;
    }
    public void itemState(byte s) {
        mItemState = s;
    }

    // StateInc
    public int itemStateInc() {
        return mItemStateInc;
    }
    public void itemStateInc(int s_inc) {
        mItemStateInc = s_inc;
    }

    // StateDateTime
    public long itemStateDateTime() {
        return mItemStateDateTime;
    }
    public void itemStateDateTime(long dtm) {
        mItemStateDateTime = dtm;
    }

    // CurrentVersion
    public void actionCurrentVersion(byte b) {
        // Changes only the version byte that writeBuffer emits; the fields after it are still
        // written in the version 1 layout.
        ACTIONSTATUS_OBJ_CURRENT_VER = b;
    }
    public byte actionCurrentVersion() {
        return ACTIONSTATUS_OBJ_CURRENT_VER;
    }

    public int length() {
        // Version byte 1, item id 4, the owner id, state 1, counter 4 and timestamp 8, so 18 bytes
        // plus the owner id's own length.
        return 1 + 4 + mItemOwnerId.length() + 1 + 4 + 8;
    }

    public void msgDump() {
        VeldaLiaLog.v(LOGTAG, "    - Action Status         : ");
        VeldaLiaLog.v(LOGTAG, "    - Item Id               : " + mItemId);
        VeldaLiaLog.v(LOGTAG, "    - Item Owen Id          : ");
        mItemOwnerId.msgDump();
        VeldaLiaLog.v(LOGTAG, "    - Item State            : " + mItemState);
        VeldaLiaLog.v(LOGTAG, "    - Item State Inc        : " + mItemStateInc);
        VeldaLiaLog.v(LOGTAG, "    - Item State Date Time  : " + mItemStateDateTime);
    }
    
    /**
     * Consumes the version byte first. Only version 1 is accepted; on any other value nothing
     * after that byte is read.
     */
    public void readBuffer(ByteBuffer buffer) {
        byte version = buffer.get();
        switch (version) {
        case 0x01:
            readObjV1(buffer);
            break;
        default:
            VeldaLiaLog.e(LOGTAG, "readBuffer - object version unknown : " + version);
            break;
        }
    }

    /**
     * Expects readBuffer to have already consumed the version byte, and always returns true; the
     * owner id reads its own bytes, so the position after it depends on that object's format.
     */
    public boolean readObjV1(ByteBuffer buffer) {
        // ItemId
        mItemId = buffer.getInt();
        
        // ItemOwner
        mItemOwnerId.readBuffer(buffer);
        
        // ItemState
        mItemState = buffer.get();
        
        // ItemStateInc
        mItemStateInc = buffer.getInt();
        
        // ItemStateDateTime
        mItemStateDateTime = VeldaLiaAppContext.convertTimeFromWindowsToLinux(buffer.getLong());
        
        return true;
    }
    
    public void writeBuffer(ByteBuffer buffer) {
        // Written before the fields so readBuffer can pick the layout; a copy keeps the source's
        // version byte.
        buffer.put(ACTIONSTATUS_OBJ_CURRENT_VER);
        
        buffer.putInt(mItemId);
        mItemOwnerId.writeBuffer(buffer);
        buffer.put(mItemState);
        buffer.putInt(mItemStateInc);
        // Converted back to Windows form, the reverse of the step in readObjV1.
        buffer.putLong(VeldaLiaAppContext.convertTimeFromLinuxToWindows(mItemStateDateTime));
    }
}
