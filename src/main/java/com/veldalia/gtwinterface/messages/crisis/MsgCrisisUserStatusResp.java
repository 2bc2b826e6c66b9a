/*
 * Decodes a user-status response: an 8-byte long crisis context id, a one-byte result code mapped
 * to the nested enum, then a list of per-user status attributes that AttrList reads from the rest
 * of the buffer. The list is created empty in the constructor and filled by readBuffer.
 * usersStatus() returns its contents to both callers and dump(). A result byte with no matching
 * enum value decodes to CRISIS_USER_STATUS_RESULT_UNKNOWN instead of failing.
 */
package com.veldalia.gtwinterface.messages.crisis;

import logtext.LogTextBuilder;

import com.veldalia.gtwinterface.MessageIds;
import com.veldalia.gtwinterface.attrs.AttrCrisisUserStatus;
import com.veldalia.gtwinterface.attrs.AttrList;
import com.veldalia.gtwinterface.messages.AbsMsgResp;
import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.List;

import async.LongAppender;

public class MsgCrisisUserStatusResp extends AbsMsgResp {

  private long                mCrisisCtxId = 0;
  private CrisisUserStatusResult                 mResult      = CrisisUserStatusResult.CRISIS_USER_STATUS_RESULT_UNKNOWN;
  private AttrList<AttrCrisisUserStatus> mUsersStatus;

  public MsgCrisisUserStatusResp() {
    serviceId = MessageIds.Service.SVC_CRISIS_MNGT;
    messageId = MessageIds.Message.MSG_CRISIS_USER_STATUS_RESP;
    mUsersStatus = new AttrList<AttrCrisisUserStatus>(
        AttrCrisisUserStatus.class);
  }

  public long crisisCtxId() {
    return mCrisisCtxId;
  }

  @Override
  public void dump() {
    VeldaLiaLog.v(LongAppender.appendLogAndStart(LogTextBuilder.logAndStart("    MsgCrisisUserStatusResp :",
        "    - Crisis Context Id  : "), mCrisisCtxId, "    - Result             : ")
        .append(mResult).toString());
    VeldaLiaLog.v("    - Users Status       : " + usersStatus().size() + " users");
    // The count line above is always printed; this guard only skips the per-user lines when the
    // list is empty.
    if (!(usersStatus().isEmpty())) {
      final Iterator<AttrCrisisUserStatus> itUserStatus = usersStatus()
          .iterator();
      while (itUserStatus.hasNext()) {
        VeldaLiaLog.v("            - " + itUserStatus.next().dumpLine());
      }
    }
  }

  @Override
  public int length() {
    // The 9 fixed bytes are the long context id and the result byte; the list adds whatever length
    // it reports for its current contents.
    return mUsersStatus.length() + 9;
  }

  @Override
  public void readBuffer(final ByteBuffer buf) {
    mCrisisCtxId = buf.getLong();
    // fromId scans values() in declaration order. For example, byte 3 gives
    // CRISIS_USER_STATUS_RESULT_DBUNAVAILABLE, while 7 matches nothing and gives UNKNOWN.
    mResult = CrisisUserStatusResult.fromId(buf.get());
    mUsersStatus.readBuffer(buf);
  }

  public CrisisUserStatusResult result() {
    return mResult;
  }

  public List<AttrCrisisUserStatus> usersStatus() {
    return mUsersStatus.get();
  }

  public enum CrisisUserStatusResult {
    CRISIS_USER_STATUS_RESULT_UNDEFINED((byte) 0), CRISIS_USER_STATUS_RESULT_SUCCESS(
        (byte) 1), CRISIS_USER_STATUS_RESULT_DBERROR((byte) 2), CRISIS_USER_STATUS_RESULT_DBUNAVAILABLE(
        (byte) 3), CRISIS_USER_STATUS_RESULT_UNAVAILABLE((byte) 4), CRISIS_USER_STATUS_RESULT_UNAUTHORIZED(
        (byte) 5), CRISIS_USER_STATUS_RESULT_UNKNOWN((byte) 100);

    private byte resultId;

    CrisisUserStatusResult(final byte resultId) {
      this.resultId = resultId;
    }

    public static CrisisUserStatusResult fromId(final byte resultId) {
      for (final CrisisUserStatusResult urs : CrisisUserStatusResult.values()) {
        if (urs.resultId == resultId) {
          return urs;
        }
      }
      // Byte 100 also maps to UNKNOWN through its own constant, so an unmatched byte and 100
      // decode alike.
      return CRISIS_USER_STATUS_RESULT_UNKNOWN;
    }
  }

}
