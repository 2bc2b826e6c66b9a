/*
 * Decodes the 5-byte reply to a field-update request: an int request id followed by a one-byte
 * result code. resultToString() turns the code into its constant's name, and dump() logs the id
 * with that name. Setters let the fields be set without a buffer.
 */
package com.veldalia.gtwinterface.messages.crisis;

import logtext.LogTextBuilder;

import app.serialization.AppendHelper;

import com.veldalia.gtwinterface.MessageIds;
import com.veldalia.gtwinterface.messages.AbsMsgResp;
import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;

public class MsgFollowUpUpdateFieldResp extends AbsMsgResp {

  public static final byte FOLLOWUP_UPDATE_FIELD_RESULT_UNDEFINED     = 0;
  public static final byte FOLLOWUP_UPDATE_FIELD_RESULT_SUCCESS       = 1;
  public static final byte FOLLOWUP_UPDATE_FIELD_RESULT_UNAUTHORIZED  = 2;
  public static final byte FOLLOWUP_UPDATE_FIELD_RESULT_UNKNOWNCTX    = 3;
  public static final byte FOLLOWUP_UPDATE_FIELD_RESULT_BADSYNCHRO    = 4;
  public static final byte FOLLOWUP_UPDATE_FIELD_RESULT_DBERROR       = 5;
  public static final byte FOLLOWUP_UPDATE_FIELD_RESULT_DBUNAVAILABLE = 6;

  private int mRequestId = 0;
  private byte mResult = 0;

  public MsgFollowUpUpdateFieldResp() {
    serviceId = MessageIds.Service.SVC_CRISIS_MNGT;
    messageId = MessageIds.Message.MSG_FOLLOWUP_UPDATE_FIELD_RESP;
  }

  @Override
  public void dump() {
    VeldaLiaLog.v(AppendHelper.appendLogAndStart(
        LogTextBuilder.logAndStart("    MsgFollowUpUpdateFieldResp :", "    - Request Id     : "),
        mRequestId, "    - Result\t\t  : ").append(resultToString()).toString());
  }

  @Override
  public int length() {
    // 5 = 4-byte int request id + 1 result byte, the two values readBuffer consumes.
    return 5;
  }

  @Override
  public void readBuffer(final ByteBuffer buf) {
    mRequestId = buf.getInt();
    // The byte is stored raw, so a value with no constant is kept as is and only shows up as
    // Unknown through resultToString().
    mResult = buf.get();
  }

  public int requestId() {
    return mRequestId;
  }

  public byte result() {
    return mResult;
  }

  /**
   * Unlike the other result dumps, this one gives UNDEFINED (0) its own name. Only codes outside 0
   * to 6, such as 7 or any negative byte, return Unknown.
   */
  public String resultToString() {
    switch (mResult) {
    case FOLLOWUP_UPDATE_FIELD_RESULT_UNDEFINED:
      return "FOLLOWUP_UPDATE_FIELD_RESULT_UNDEFINED";
    case FOLLOWUP_UPDATE_FIELD_RESULT_SUCCESS:
      return "FOLLOWUP_UPDATE_FIELD_RESULT_SUCCESS";
    case FOLLOWUP_UPDATE_FIELD_RESULT_UNAUTHORIZED:
      return "FOLLOWUP_UPDATE_FIELD_RESULT_UNAUTHORIZED";
    case FOLLOWUP_UPDATE_FIELD_RESULT_UNKNOWNCTX:
      return "FOLLOWUP_UPDATE_FIELD_RESULT_UNKNOWNCTX";
    case FOLLOWUP_UPDATE_FIELD_RESULT_BADSYNCHRO:
      return "FOLLOWUP_UPDATE_FIELD_RESULT_BADSYNCHRO";
    case FOLLOWUP_UPDATE_FIELD_RESULT_DBERROR:
      return "FOLLOWUP_UPDATE_FIELD_RESULT_DBERROR";
    case FOLLOWUP_UPDATE_FIELD_RESULT_DBUNAVAILABLE:
      return "FOLLOWUP_UPDATE_FIELD_RESULT_DBUNAVAILABLE";
    default:
      return "Unknown";
    }
  }

  public void requestId(final int requestId) {
    mRequestId = requestId;
  }

  public void result(final byte result) {
    mResult = result;
  }

}
