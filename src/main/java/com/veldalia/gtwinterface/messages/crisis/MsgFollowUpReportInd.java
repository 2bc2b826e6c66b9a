/*
 * Decodes a follow-up report indication: three 8-byte longs for the crisis context id, the SOS
 * context id and the report time, followed by a follow-up report attribute that reads itself from
 * the remaining bytes. VeldaLiaAppContext converts the report time from the Windows form carried
 * on the wire to the Linux form kept in the field. dump() logs the three longs and then hands off
 * to the report's own dump.
 */
package com.veldalia.gtwinterface.messages.crisis;

import logtext.LogTextBuilder;

import com.veldalia.gtwinterface.MessageIds;
import com.veldalia.gtwinterface.attrs.AttrFollowUpReport;
import com.veldalia.gtwinterface.messages.AbsMsgInd;
import com.veldalia.utils.VeldaLiaAppContext;
import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;

import async.LongAppender;

public class MsgFollowUpReportInd extends AbsMsgInd {

  public MsgFollowUpReportInd() {
    this.serviceId = MessageIds.Service.SVC_CRISIS_MNGT;
    this.messageId = MessageIds.Message.MSG_FOLLOWUP_REPORT_IND;
    mReport = new AttrFollowUpReport();
  }

  private long mCrisisCtxId = 0l;
  private long mSOSCtxId = 0l;
  private long mReportDateTime = 0l;
  private AttrFollowUpReport mReport;

  public long crisisCtxid() {
    return mCrisisCtxId;
  }

  @Override
  public void dump() {
    VeldaLiaLog.v(LongAppender.appendLogAndStart(LongAppender.appendLogAndStart(
        LogTextBuilder.logAndStart("    MsgFollowUpReportInd     :", "    Crisis Ctx Id                : "),
        mCrisisCtxId, "    SOS Ctx Id                   : "), mSOSCtxId,
        "    Report Date Time             : ").append(mReportDateTime).toString());
    VeldaLiaLog.v("    Report                       : ");
    mReport.msgDump();
  }

  @Override
  public int length() {
    // 24 = three 8-byte longs; the report adds its own length.
    return mReport.length() + 24;
  }

  @Override
  public void readBuffer(ByteBuffer buf) {
    mCrisisCtxId = buf.getLong();
    mSOSCtxId = buf.getLong();
    mReportDateTime = VeldaLiaAppContext.convertTimeFromWindowsToLinux(buf.getLong());
    mReport.readBuffer(buf);
  }

  public AttrFollowUpReport report() {
    return mReport;
  }

  public long sosCtxId() {
    return mSOSCtxId;
  }

  /**
   * length(), dump() and readBuffer all go through mReport, so replacing the report changes what
   * each of them uses.
   */
  public void report(final AttrFollowUpReport report) {
    mReport = report;
  }

  public void sosCtxId(final long sosCtxId) {
    mSOSCtxId = sosCtxId;
  }
}
