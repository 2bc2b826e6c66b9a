/*
 * Decodes a crisis-management indication that reports an action taken on a crisis: a crisis
 * context id, an SOS context id, a report timestamp and an action-report attribute. readBuffer()
 * reads the three longs and then hands the rest of the buffer to AttrCrisisActionReport, and
 * length() adds up the same layout. The timestamp is converted as it is read, so reportDateTime()
 * returns the converted value, while the reportDateTime(long) setter stores its argument
 * unchanged.
 */
package com.veldalia.gtwinterface.messages.crisis;

import com.veldalia.gtwinterface.Id;
import com.veldalia.gtwinterface.attrs.AttrCrisisActionReport;
import com.veldalia.gtwinterface.messages.AbsMsgInd;
import com.veldalia.utils.VeldaLiaAppContext;
import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;

public class MsgCrisisActionReportInd extends AbsMsgInd {

    // For debug
    private final static String LOGTAG = "MsgCrisisActionReportInd";

    // --------------------------------------------------------------------------------- //
    // ---------------------------------------------------------------------- Attributes //
    // Crisis Ctx Id
    private long            mCrisisCtxId;

    // SOS Ctx Id
    private long            mSOSCtxId;

    // Report Date time
    private long            mReportDateTime;

    // Report
    private AttrCrisisActionReport  mReport;

    // --------------------------------------------------------------------------------- //
    // ----------------------------------------------------------------- Public Methods  //
    public MsgCrisisActionReportInd() {

        // Init Default values
        mCrisisCtxId        =   0;
        mSOSCtxId           =   0;
        mReportDateTime     =   0;
        // The report attribute is created here so that readBuffer, length and dump can call into
        // it directly.
        mReport             =   new AttrCrisisActionReport();

        serviceId           =   Id.Service.SVC_CRISIS_MNGT;
        messageId           =   Id.Message.MSG_CRISIS_ACTION_REPORT_IND;
    }

    public long crisisCtxid() {
        return mCrisisCtxId;
    }
    
    public void dump() {

        VeldaLiaLog.v(LOGTAG, "    MsgCrisisActionReportInd     :");
        VeldaLiaLog.v(LOGTAG, "    Crisis Ctx Id                : " + mCrisisCtxId);
        VeldaLiaLog.v(LOGTAG, "    SOS Ctx Id                   : " + mSOSCtxId);
        VeldaLiaLog.v(LOGTAG, "    Report Date Time             : " + mReportDateTime);
        VeldaLiaLog.v(LOGTAG, "    Report                       : ");
        mReport.msgDump();
    }
    
    /**
     * Three 8-byte longs give 24 bytes, and the report adds its own length, so a 40-byte report
     * makes a total of 64.
     */
    public int length() {

        int ret = 0;
        
        // long            mCrisisCtxId
        ret +=  8;
        
        // long            mSOSCtxId
        ret += 8;

        // long            mReportDateTime
        ret += 8;

        // AttrCrisisActionReport  mReport;
        ret +=  mReport.length();
        
        return ret; 
    }

    public boolean readBuffer(ByteBuffer buf) {

        // Read the crisis Ctx Id
        mCrisisCtxId    =   buf.getLong();

        // Read the SOS Ctx Id
        mSOSCtxId       =   buf.getLong();

        // Read the Report Date Time
        mReportDateTime =   VeldaLiaAppContext.convertTimeFromWindowsToLinux(buf.getLong());

        // Read the Report
        mReport.readBuffer(buf);

        // Always returns true, because a short buffer makes getLong throw instead.
        return true;
    }
    
    public AttrCrisisActionReport report() {
        return mReport;
    }

    public long reportDateTime() {
        return mReportDateTime;
    }

    public long sosCtxId() {
        return mSOSCtxId;
    }
    
    public void crisisCtxid(long crisisCtxId) {
        mCrisisCtxId = crisisCtxId;
    }

    public void report(AttrCrisisActionReport report) {
        mReport =   report;
    }

    public void reportDateTime(long datetime) {
        mReportDateTime =   datetime;
    }

    public void sosCtxId(long sosCtxId) {
        mSOSCtxId   =   sosCtxId;
    }

}
