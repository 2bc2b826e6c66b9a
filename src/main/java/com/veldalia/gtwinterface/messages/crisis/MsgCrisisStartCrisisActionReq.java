/*
 * Serializes a fixed-size crisis-management request that starts a crisis action, identified by
 * local, rule, item and context ids and a crisis type. Every field is a scalar with a getter and a
 * setter. writeBuffer emits them in a fixed order, length() returns the matching constant 40, and
 * dump() logs the fields with the type decoded to a label.
 */
package com.veldalia.gtwinterface.messages.crisis;

import com.veldalia.gtwinterface.MessageIds;
import com.veldalia.gtwinterface.messages.AbsMsgReq;
import com.veldalia.utils.VeldaLiaAppContext;
import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;
import java.util.Date;

public class MsgCrisisStartCrisisActionReq extends AbsMsgReq {

    /**
     * These byte constants are compared against the int mType in dump(). type() accepts and writes
     * any int, so only dump() gives meaning to these two values.
     */
    public static final byte START_CRISIS_TYPE_EXERCISE = 0;
    public static final byte START_CRISIS_TYPE_REAL_EVT = 1;

    private int    mLocalId     = 0;
    private long   mDateTime    = 0L;
    private int    mRuleId      = 0;
    private int    mType        = 0;
    private long   mSosCtxId    = 0L;
    private long   mCrisisCtxId = 0L;
    private int    mItemId      = 0;

    public MsgCrisisStartCrisisActionReq() {
        super();

        serviceId = MessageIds.Service.SVC_CRISIS_MNGT;
        messageId = MessageIds.Message.MSG_CRISIS_START_CRISIS_ACTION_REQ;
    }

    public long crisisCtxId() {
        return mCrisisCtxId;
    }

    public void crisisCtxId(long crisisCtxId) {
        mCrisisCtxId = crisisCtxId;
    }

    public long dateTime() {
        return mDateTime;
    }

    public void dateTime(long dateTime) {
        mDateTime = dateTime;
    }

    public void itemId(int itemId) {
        mItemId = itemId;
    }

    public int itemId() {
        return mItemId;
    }

    public int localId() {
        return mLocalId;
    }

    public void localId(int localId) {
        mLocalId = localId;
    }

    public int ruleId() {
        return mRuleId;
    }

    public void ruleId(int ruleId) {
        mRuleId = ruleId;
    }

    public long sosCtxId() {
        return mSosCtxId;
    }

    public void sosCtxId(long sosCtxId) {
        mSosCtxId = sosCtxId;
    }

    public int type() {
        return mType;
    }

    public void type(int type) {
        mType = type;
    }

    @Override
    public void writeBuffer(ByteBuffer buffer) {
        buffer.putInt(mLocalId);
        // The time is converted only on output; dateTime() returns the stored value unchanged.
        buffer.putLong(VeldaLiaAppContext.convertTimeFromLinuxToWindows(mDateTime));
        // The rule id and type are written as two 4-byte ints, then the crisis context id before
        // the SOS context id, with the item id last.
        buffer.putInt(mRuleId);
        buffer.putInt(mType);
        buffer.putLong(mCrisisCtxId);
        buffer.putLong(mSosCtxId);
        buffer.putInt(mItemId);
    }

    @Override
    public int length() {
        // The layout is four ints (local, rule, type, item) and three longs (time and two context
        // ids): 16 + 24 = 40 bytes.
        return 4*4 + 3*8;
    }

    @Override
    public void dump() {
        Date dateTime = new Date(mDateTime);

        VeldaLiaLog.v("    MsgCrisisStartCrisisActionReq :");
        VeldaLiaLog.v("    - Local Id      : " + mLocalId);
        VeldaLiaLog.v("    - DateTime      : " + mDateTime + "(" + dateTime.toString() + ")");
        VeldaLiaLog.v("    - RuleId        : " + mRuleId);

        // Any type other than 0 or 1 logs as Unknown, but writeBuffer still sends it unchanged.
        switch (mType) {
            case START_CRISIS_TYPE_EXERCISE:
                VeldaLiaLog.v("    - Type          : EXERCISE");
                break;

            case START_CRISIS_TYPE_REAL_EVT:
                VeldaLiaLog.v("    - Type          : REAL EVENT");
                break;

            default:
                VeldaLiaLog.v("    - Type          : Unknown");
        }

        VeldaLiaLog.v("    - Crisis Context Id : " + mCrisisCtxId);
        VeldaLiaLog.v("    - SOS Context Id    : " + mSosCtxId);
        VeldaLiaLog.v("    - Item Id           : " + mItemId);
    }
}
