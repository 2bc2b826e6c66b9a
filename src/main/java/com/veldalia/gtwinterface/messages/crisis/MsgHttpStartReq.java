/*
 * Encodes a request to start an HTTP action within a crisis. It writes two ints for the action
 * local id and item id, two longs for the context ids, and then a string attribute holding the
 * parameters. dump() logs toString(), which shows every field including the parameter text.
 */
package com.veldalia.gtwinterface.messages.crisis;

import com.veldalia.gtwinterface.MessageIds;
import com.veldalia.gtwinterface.attrs.AttrString;
import com.veldalia.gtwinterface.messages.AbsMsgReq;
import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;

public class MsgHttpStartReq extends AbsMsgReq {

  public static final byte CTX_UNDEFINED = 0;

  private int         mActionLocalId = 0;
  private int         mItemId        = 0;
  private long        mCrisisCtxId   = 0;
  private long        mSosCtxId      = 0;
  private AttrString mParameters;

  public MsgHttpStartReq() {
    this.serviceId = MessageIds.Service.SVC_CRISIS_MNGT;
    this.messageId = MessageIds.Message.MSG_CRISIS_HTTP_START_REQ;
    this.mParameters = new AttrString();
  }

  public int actionLocalId() {
    return mActionLocalId;
  }

  public long crisisCtxId() {
    return mCrisisCtxId;
  }

  @Override
  public void dump() {
    VeldaLiaLog.v(this.toString());
  }

  public int itemId() {
    return mItemId;
  }

  @Override
  public int length() {
    // 24 = 4 (action id) + 4 (item id) + 8 + 8 for the two context ids; the parameter string adds
    // its encoded length.
    return 24 + mParameters.length();
  }

  public String parameters() {
    return mParameters.string();
  }

  public long sosCtxId() {
    return mSosCtxId;
  }

  @Override
  public String toString() {
    return "MsgHttpStartReq{" +
        "mActionLocalId=" + mActionLocalId +
        ", mCrisisCtxId=" + mCrisisCtxId +
        ", mSosCtxId=" + mSosCtxId +
        ", mItemId=" + mItemId +
        ", mParamaters=\"" + mParameters.string() + '\"' +
        '}';
  }

  @Override
  public void writeBuffer(ByteBuffer buf) {
    buf.putInt(mActionLocalId);
    buf.putInt(mItemId);
    // The SOS context id goes on the wire before the crisis context id. Both are 8-byte longs, so
    // swapping these two puts would silently exchange the ids without any size change.
    buf.putLong(mSosCtxId);
    buf.putLong(mCrisisCtxId);

    mParameters.writeBuffer(buf);
  }

  public void actionLocalId(final int actionLocalId) {
    mActionLocalId = actionLocalId;
  }

  public void crisisCtxId(final long crisisCtxId) {
    mCrisisCtxId = crisisCtxId;
  }

  public void itemId(final int itemId) {
    mItemId = itemId;
  }

  /**
   * This sets the text of the existing parameter attribute instead of replacing it, so the object
   * created in the constructor stays the one that length() and writeBuffer use.
   */
  public void parameters(final String parameters) {
    mParameters.string(parameters);
  }

  public void sosCtxId(final long sosCtxId) {
    mSosCtxId = sosCtxId;
  }
}
