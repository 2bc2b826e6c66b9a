/*
 * Decodes a 9-byte crisis-stop response: a one-byte result code followed by an 8-byte long crisis
 * context id. dump() maps the result constants to readable log lines, logs anything else
 * (including 0) as unknown at error level, and then prints the context id. Setters allow the
 * fields to be filled without reading a buffer.
 */
package com.veldalia.gtwinterface.messages.crisis;

import logging.LongValueLogger;

import com.veldalia.gtwinterface.MessageIds;
import com.veldalia.gtwinterface.messages.AbsMsgResp;
import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;

public class MsgCrisisStopResp extends AbsMsgResp {

  public static final byte STOP_CRISIS_RESULT_UNDEFINED    = 0;
  public static final byte STOP_CRISIS_RESULT_SUCCESS      = 1;
  public static final byte STOP_CRISIS_RESULT_UNAUTHORIZED = 2;
  public static final byte STOP_CRISIS_RESULT_UNKNOWNCTX   = 3;
  public static final byte STOP_CRISIS_RESULT_ERROR        = 4;

  private byte mResult       = 0;
  private long mCrisisCtxId = 0l;

  public MsgCrisisStopResp() {
    this.serviceId = MessageIds.Service.SVC_CRISIS_MNGT;
    this.messageId = MessageIds.Message.MSG_CRISIS_STOP_RESP;
  }

  public void crisisCtxId(final long crisisCtxId) {
    mCrisisCtxId = crisisCtxId;
  }

  @Override
  public void dump() {
    VeldaLiaLog.v("    MsgCrisisStopResp :");
    switch (mResult) {
    case STOP_CRISIS_RESULT_SUCCESS:
      VeldaLiaLog.v("    - Result      : Success");
      break;
    case STOP_CRISIS_RESULT_UNAUTHORIZED:
      VeldaLiaLog.v("    - Result      : Rejected - unauthorized");
      break;
    case STOP_CRISIS_RESULT_UNKNOWNCTX:
      VeldaLiaLog.v("    - Result      : Rejected - Unknown crisis context");
      break;
    case STOP_CRISIS_RESULT_ERROR:
      VeldaLiaLog.v("    - Result      : Rejected - Server Error");
      break;
    case STOP_CRISIS_RESULT_UNDEFINED:
    default:
      VeldaLiaLog.e("    - Result      : Unknown");
      break;
    }

    LongValueLogger.appendAndLog(new StringBuilder("    - Crisis Context Id    : "), mCrisisCtxId);
  }

  @Override
  public int length() {
    // 9 = 1 result byte + 8 bytes of context id, the two values readBuffer consumes.
    return 9;
  }

  @Override
  public void readBuffer(ByteBuffer buf) {
    // The result byte comes first here. Swapping these two reads would take the result from the
    // first byte of the context id and shift the id by one byte.
    mResult = buf.get();
    mCrisisCtxId = buf.getLong();
  }

  public void result(final byte result) {
    mResult = result;
  }

  public long crisisCtxId() {
    return mCrisisCtxId;
  }

  public byte result() {
    return mResult;
  }
}
