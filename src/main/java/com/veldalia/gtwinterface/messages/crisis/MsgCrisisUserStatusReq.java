/*
 * Encodes a request for user statuses within one crisis context. Its body is a single 8-byte long
 * context id written by writeBuffer, so length() reports a fixed 8 bytes.
 */
package com.veldalia.gtwinterface.messages.crisis;

import logtext.LogTextBuilder;

import logging.LongValueLogger;

import com.veldalia.gtwinterface.MessageIds;
import com.veldalia.gtwinterface.messages.AbsMsgReq;

import java.nio.ByteBuffer;

public class MsgCrisisUserStatusReq extends AbsMsgReq {

  private long mCrisisCtxId = 0l;

  public MsgCrisisUserStatusReq() {
    this.serviceId = MessageIds.Service.SVC_CRISIS_MNGT;
    this.messageId = MessageIds.Message.MSG_CRISIS_USER_STATUS_REQ;
  }

  public void crisisCtxId(final long crisisCtxId) {
    mCrisisCtxId = crisisCtxId;
  }

  @Override
  public void dump() {
    LongValueLogger.appendAndLog(LogTextBuilder.logAndStart("    MsgCrisisUserStatusReq :",
        "    - Crisis Context Id : "), mCrisisCtxId);
  }

  @Override
  public int length() {
    return 8;
  }

  @Override
  public void writeBuffer(ByteBuffer buf) {
    // Writes at the buffer's current position and advances it by 8.
    buf.putLong(mCrisisCtxId);
  }
}
