/*
 * Holds a crisis action report (a report version and a list of action statuses) and moves it to
 * and from a ByteBuffer. readBuffer stores the leading version byte and, for version 1, calls
 * readBufferv1, which reads the report version, a one-byte count and that many AttrActionStatus
 * records; writeBuffer writes the same sequence. The count is a separate field from the list, and
 * the dump, write and length steps all go by the count, so callers must keep the two in step.
 */
package com.veldalia.gtwinterface.attrs;

import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class AttrCrisisActionReport extends Attr {
    private static final String LOGTAG = "AttrCrisisActionReport";
    private static final byte CRISIS_ACTION_REPORT_OBJ_V1 = 0x01;
    
    // vars
    private int mReportVersion;
    /**
     * A signed byte: a count above 127 comes back negative, for example 0x80 as -128, and then the
     * read, write and dump loops run zero times.
     */
    private byte mActionStatusNumber;
    private List<AttrActionStatus> mActionStatusList;
    
    // For version byte
    private byte CRISIS_ACTION_REPORT_OBJ_CURRENT_VER;

    public AttrCrisisActionReport() {
        super();
        
        // version byte
        CRISIS_ACTION_REPORT_OBJ_CURRENT_VER = CRISIS_ACTION_REPORT_OBJ_V1;
        // Report version
        mReportVersion = 0;
        // Action Status number
        mActionStatusNumber = 0;
        // Action status
        mActionStatusList = new ArrayList<AttrActionStatus>();
    }
    
    /**
     * The list is taken by reference, so the copy and the source share one list.
     */
    public AttrCrisisActionReport(AttrCrisisActionReport i) {
        super();
        
        // version byte
        CRISIS_ACTION_REPORT_OBJ_CURRENT_VER = i.crisisActionReportVersion();
        // Report version
        mReportVersion = i.reportVersion();
        // Action Status number
        mActionStatusNumber = i.actionStatusNumber();
        // Action status
        mActionStatusList = i.actionStatusList();
    }
    
    public List<AttrActionStatus> actionStatusList() {
        return mActionStatusList;
    }
    public void actionStatusList(List<AttrActionStatus> l) {
        mActionStatusList = l;
    }

    public byte actionStatusNumber() {
        return mActionStatusNumber;
    }
    public void actionStatusNumber(byte n) {
        mActionStatusNumber = n;
    }
    
    public byte crisisActionReportVersion() {
        return CRISIS_ACTION_REPORT_OBJ_CURRENT_VER;
    }
    public void crisisActionReportVersion(byte v) {
        CRISIS_ACTION_REPORT_OBJ_CURRENT_VER = v;
    }
    
    /**
     * Returns the first entry with a matching id. When none matches, it returns a new default
     * entry that is not added to the list, so changes made to it are lost.
     */
    public AttrActionStatus getActionStatus(int id) {
        for (AttrActionStatus a: mActionStatusList) {
            if (a.itemId() == id) {
                return a;
            }
            
        }
        return new AttrActionStatus();
    }

    public int reportVersion() {
        return mReportVersion;
    }
    public void reportVersion(int v) {
        mReportVersion = v;
    }

    public int length() {
        // Compute Action Status size
        AttrActionStatus a;
        // Every entry is sized like a default AttrActionStatus; with 3 entries, the result is 1 +
        // 4 + 1 + 3 times that size.
        a = new AttrActionStatus();
        int asl = a.length();
        
        return 1 + 4 + 1 + (asl * mActionStatusNumber);
    }

    public void msgDump() {
        VeldaLiaLog.v(LOGTAG, "    - Crisis Action Report                : ");
        VeldaLiaLog.v(LOGTAG, "    - Crisis Action Report object version : " + CRISIS_ACTION_REPORT_OBJ_CURRENT_VER);
        VeldaLiaLog.v(LOGTAG, "    - Crisis Action Report version        : " + mReportVersion);
        VeldaLiaLog.v(LOGTAG, "    - Crisis Action Report status number  : " + mActionStatusNumber);
        VeldaLiaLog.v(LOGTAG, "    - Crisis Action Report status         : ");
        // Indexes by the count, so the list must hold at least that many entries, or get throws
        // IndexOutOfBoundsException.
        for (int i = 0; i < mActionStatusNumber; ++i) {
            AttrActionStatus a = mActionStatusList.get(i);
            a.msgDump();
        }
    }

    public void readBuffer(ByteBuffer buffer) {
        // The version byte is kept even when it is unknown, and writeBuffer later writes it back,
        // while none of the body is read.
        CRISIS_ACTION_REPORT_OBJ_CURRENT_VER = buffer.get();
        switch (CRISIS_ACTION_REPORT_OBJ_CURRENT_VER) {
        case 0x01:
            readBufferv1(buffer);
            break;
        default:
            VeldaLiaLog.e(LOGTAG, "      - UKNOWN VERSION  : " + CRISIS_ACTION_REPORT_OBJ_CURRENT_VER);
            break;
        }
    }

    public boolean readBufferv1(ByteBuffer buffer) {
        // Report version
        mReportVersion = buffer.getInt();
        
        // Action Status number
        mActionStatusNumber = buffer.get();
        
        // Action status
        for (int i = 0; i < mActionStatusNumber; ++i) {
            // Appends to the current list without clearing it, so reading twice into one object
            // keeps the entries of both reads.
            AttrActionStatus a = new AttrActionStatus();
            a.readBuffer(buffer);
            mActionStatusList.add(a);
        }
        return true;
    }

    public void writeBuffer(ByteBuffer buffer) {
        buffer.put(CRISIS_ACTION_REPORT_OBJ_CURRENT_VER);

        buffer.putInt(mReportVersion);
        buffer.put(mActionStatusNumber);
        // Entries past the count are not written.
        for (int i = 0; i < mActionStatusNumber; ++i) {
            AttrActionStatus a = mActionStatusList.get(i);
            a.writeBuffer(buffer);
        }
    }
}
