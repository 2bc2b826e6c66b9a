/*
 * Decodes a fixed 13-byte crisis-start response from a ByteBuffer: a 4-byte int local id, a
 * one-byte result code and an 8-byte long event id, read in that order. The result constants list
 * the codes that dump() turns into readable log lines. Any other value, including 0, is logged at
 * error level as unknown. Setters for the result and event id let the fields be filled without a
 * buffer, and getters return the decoded values.
 */
package com.veldalia.gtwinterface.messages.crisis;

import logtext.LogTextBuilder;

import logging.DumpLogger;
import logging.LongValueLogger;

import com.veldalia.gtwinterface.MessageIds;
import com.veldalia.gtwinterface.messages.AbsMsgResp;
import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;

public class MsgCrisisStartResp extends AbsMsgResp {

  public static final byte START_CRISIS_RESULT_UNDEFINED      = 0;
  public static final byte START_CRISIS_RESULT_SUCCESS        = 1;
  public static final byte START_CRISIS_RESULT_UNAUTHORIZED   = 2;
  public static final byte START_CRISIS_RESULT_ALREADYONGOING = 3;
  public static final byte START_CRISIS_RESULT_UNKNOWNGROUP   = 4;
  public static final byte START_CRISIS_RESULT_UNKNOWNAREA    = 5;
  public static final byte START_CRISIS_RESULT_DBERROR        = 6;
  public static final byte START_CRISIS_RESULT_DBUNAVAILABLE  = 7;
  public static final byte START_CRISIS_RESULT_FILEERROR      = 8;

  private int  mCrisisLocalId = 0;
  private byte mResult        = 0;
  private long mEventId       = 0;

  public MsgCrisisStartResp() {
    serviceId = MessageIds.Service.SVC_CRISIS_MNGT;
    messageId = MessageIds.Message.MSG_CRISIS_START_RESP;
  }

  public int crisisLocalId() {
    return mCrisisLocalId;
  }

  @Override
  public void dump() {
    // The local id is the only field logged before the result line; the event id is logged after
    // the switch.
    DumpLogger.appendAndLog(LogTextBuilder.logAndStart("    MsgCrisisStartResp :",
        "    - Crisis Local ID  : "), mCrisisLocalId);
    // Codes with no case of their own, such as 9 or any negative byte, fall through to default
    // with UNDEFINED (0) and are logged through the error channel.
    switch (mResult) {
    case START_CRISIS_RESULT_SUCCESS:
      VeldaLiaLog.v("    - Result           : Success");
      break;
    case START_CRISIS_RESULT_UNAUTHORIZED:
      VeldaLiaLog.v("    - Result           : Rejected - unauthorized");
      break;
    case START_CRISIS_RESULT_ALREADYONGOING:
      VeldaLiaLog.v("    - Result           : crisis already ongoing (raised by an other people ?)");
      break;
    case START_CRISIS_RESULT_UNKNOWNGROUP:
      VeldaLiaLog.v("    - Result           : Rejected - unknown Group");
      break;
    case START_CRISIS_RESULT_UNKNOWNAREA:
      VeldaLiaLog.v("    - Result           : Rejected - unknown Area");
      break;
    case START_CRISIS_RESULT_DBERROR:
      VeldaLiaLog.v("    - Result           : Rejected - Database error");
      break;
    case START_CRISIS_RESULT_DBUNAVAILABLE:
      VeldaLiaLog.v("    - Result           : Rejected - Database Unavailable");
      break;
    case START_CRISIS_RESULT_FILEERROR:
      VeldaLiaLog.v("    - Result           : Rejected - File error");
      break;
    case START_CRISIS_RESULT_UNDEFINED:
    default:
      VeldaLiaLog.e("    - Result           : Unknown");
      break;
    }
    LongValueLogger.appendAndLog(new StringBuilder("    - Event Id         : "), mEventId);
  }

  public void eventId(final long eventId) {
    mEventId = eventId;
  }

  @Override
  public int length() {
    // 13 is the sum of what readBuffer consumes: 4 bytes for the int local id, 1 for the result
    // byte and 8 for the long event id.
    return 13;
  }

  @Override
  public void readBuffer(ByteBuffer buf) {
    // The reads must stay int, then byte, then long, because each relative get advances the buffer
    // position by its field's size. Reordering them would shift every later field and misread the
    // message.
    mCrisisLocalId = buf.getInt();
    mResult = buf.get();
    mEventId = buf.getLong();
  }

  public void result(final byte result) {
    mResult = result;
  }

  public long eventId() {
    return mEventId;
  }

  public byte result() {
    return mResult;
  }

}
