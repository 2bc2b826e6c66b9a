/*
 * Encodes a crisis-stop request whose whole body is one 8-byte long crisis context id. The id is
 * set through crisisCtxId(long) and then put at the buffer's current position by writeBuffer.
 */
package com.veldalia.gtwinterface.messages.crisis;

import logtext.LogTextBuilder;

import logging.LongValueLogger;

import com.veldalia.gtwinterface.MessageIds;
import com.veldalia.gtwinterface.messages.AbsMsgReq;

import java.nio.ByteBuffer;

public class MsgCrisisStopReq extends AbsMsgReq {

  private long mCrisisCtxId = 0l;

  public MsgCrisisStopReq() {
    this.serviceId = MessageIds.Service.SVC_CRISIS_MNGT;
    this.messageId = MessageIds.Message.MSG_CRISIS_STOP_REQ;
  }

  public void crisisCtxId(final long crisisCtxId) {
    mCrisisCtxId = crisisCtxId;
  }

  @Override
  public void dump() {
    LongValueLogger.appendAndLog(LogTextBuilder.logAndStart("    MsgCrisisStopReq :",
        "    - Crisis Context Id   : "), mCrisisCtxId);
  }

  @Override
  public int length() {
    // Matches the single putLong in writeBuffer.
    return 8;
  }

  @Override
  public void writeBuffer(final ByteBuffer buf) {
    buf.putLong(mCrisisCtxId);
  }

  public long crisisCtxId() {
    return mCrisisCtxId;
  }

}
