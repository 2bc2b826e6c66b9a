/*
 * Encodes a request to update one follow-up field. It writes, in order, an int request id, the
 * request time converted from Linux to Windows form, the crisis and SOS context ids as longs, a
 * string field id, an int field revision and a wide-string new value. Setters fill the fields
 * before writeBuffer runs; the constructor starts both string attributes empty and the revision at
 * 0. dump() prints the request time both raw and through java.util.Date, which reads it as
 * milliseconds since the epoch.
 */
package com.veldalia.gtwinterface.messages.crisis;

import logtext.LogTextBuilder;

import app.serialization.AppendHelper;

import attrtext.AttrTextAppender;

import com.veldalia.gtwinterface.MessageIds;
import com.veldalia.gtwinterface.attrs.AttrString;
import com.veldalia.gtwinterface.attrs.AttrWString;
import com.veldalia.gtwinterface.messages.AbsMsgReq;
import com.veldalia.utils.VeldaLiaAppContext;
import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;
import java.util.Date;

import async.LongAppender;

public class MsgFollowUpUpdateFieldReq extends AbsMsgReq {

  private int         mRequestId       = 0;
  private long        mRequestDateTime = 0l;
  private long        mCrisisCtxId     = 0l;
  private long        mSosCtxId        = 0l;
  private AttrString  mFieldId;
  private int         mFieldRevision;
  private AttrWString mFieldNewValue;

  public MsgFollowUpUpdateFieldReq() {
    this.serviceId = MessageIds.Service.SVC_CRISIS_MNGT;
    this.messageId = MessageIds.Message.MSG_FOLLOWUP_UPDATE_FIELD_REQ;
    this.mFieldId = new AttrString();
    this.mFieldRevision = 0;
    this.mFieldNewValue = new AttrWString();
  }

  public long crisisCtxId() {
    return mCrisisCtxId;
  }

  @Override
  public void dump() {
    final Date date = new Date(mRequestDateTime);
    VeldaLiaLog.v(AppendHelper.appendLogAndStart(
        LogTextBuilder.logAndStart("    MsgFollowUpUpdateFieldReq :", "    - Request Id        : "),
        mRequestId, "    - Request DateTime  : ").append(mRequestDateTime).append("(")
        .append(date.toString()).append(")").toString());
    VeldaLiaLog.v(LongAppender.appendLogAndStart(LongAppender.appendLogAndStart(
        new StringBuilder("    - Crisis ctx Id     : "), mCrisisCtxId,
        "    - SOS ctx Id        : "), mSosCtxId, "    - Field Id          : ")
        .append(mFieldId.string()).toString());
    final StringBuilder builder = AppendHelper.appendLogAndStart(
        new StringBuilder("    - Field revision    : "), mFieldRevision,
        "    - Field new value   : ");
    AttrTextAppender.appendAndLog(mFieldNewValue, builder);
  }

  public AttrString fieldId() {
    return mFieldId;
  }

  public AttrWString fieldNewValue() {
    return mFieldNewValue;
  }

  public int fieldRevision() {
    return mFieldRevision;
  }

  @Override
  public int length() {
    // 32 fixed bytes = 4 (request id) + 8 (time) + 8 (crisis ctx) + 8 (SOS ctx) + 4 (revision);
    // the two string attributes add their own encoded lengths.
    return 32 + mFieldId.length()
        + mFieldNewValue.length();
  }

  public long requestDateTime() {
    return mRequestDateTime;
  }

  public int requestId() {
    return mRequestId;
  }

  public long sosCtxId() {
    return mSosCtxId;
  }

  @Override
  public void writeBuffer(ByteBuffer buf) {
    buf.putInt(mRequestId);
    // Only the written copy of the time is converted. mRequestDateTime itself stays in Linux form,
    // so dump() and requestDateTime() show the unconverted value.
    buf.putLong(VeldaLiaAppContext.convertTimeFromLinuxToWindows(mRequestDateTime));
    buf.putLong(mCrisisCtxId);
    buf.putLong(mSosCtxId);
    // The field id's encoded size varies, so the revision and new value written after it land at
    // offsets that depend on it.
    mFieldId.writeBuffer(buf);
    buf.putInt(mFieldRevision);
    mFieldNewValue.writeBuffer(buf);
  }

  public void crisisCtxId(final long crisisCtxId) {
    mCrisisCtxId = crisisCtxId;
  }

  /**
   * These setters store the given attribute object itself. Any later change the caller makes to
   * that object shows up in length() and writeBuffer.
   */
  public void fieldId(final AttrString fieldId) {
    mFieldId = fieldId;
  }

  public void fieldNewValue(final AttrWString fieldNewValue) {
    mFieldNewValue = fieldNewValue;
  }

  public void fieldRevision(final int fieldRevision) {
    mFieldRevision = fieldRevision;
  }

  public void requestDateTime(final long requestDateTime) {
    mRequestDateTime = requestDateTime;
  }

  public void requestId(final int requestId) {
    mRequestId = requestId;
  }

  public void sosCtxId(final long sosCtxId) {
    mSosCtxId = sosCtxId;
  }
}
