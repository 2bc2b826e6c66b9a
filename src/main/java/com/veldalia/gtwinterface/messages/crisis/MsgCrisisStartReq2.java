/*
 * Serializes a crisis-management request that starts a crisis with a local id, timestamp, rule,
 * type, title, qualification id and a list of follow-up field initial values. writeBuffer writes
 * the scalars with the title string embedded between them, and the list last. length() adds the
 * four ints and one long to the sizes of the two variable attributes. dump() logs each field and
 * each initial value.
 */
package com.veldalia.gtwinterface.messages.crisis;

import com.veldalia.gtwinterface.MessageIds;
import com.veldalia.gtwinterface.attrs.AttrFollowupFieldInitialValue;
import com.veldalia.gtwinterface.attrs.AttrList;
import com.veldalia.gtwinterface.attrs.AttrWString;
import com.veldalia.gtwinterface.messages.AbsMsgReq;
import com.veldalia.utils.VeldaLiaAppContext;
import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;
import java.util.Date;
import java.util.List;

public class MsgCrisisStartReq2 extends AbsMsgReq {

    /**
     * crisisType() takes any int; these constants are not read by this class's own code, and
     * dump() prints the type as a plain number.
     */
    public static final byte START_CRISIS_TYPE_EXERCISE = 0;
    public static final byte START_CRISIS_TYPE_REAL_EVT = 1;

    private int                         mCrisisLocalId                  = 0;
    private long                        mCrisisDateTime                 = 0L;
    private int                         mCrisisRuleId                   = 0;
    private int                         mCrisisType                     = 0;
    private int                         mCrisisQualificationId          = 0;
    private AttrWString                 mCrisisTitle                    = new AttrWString();
    /**
     * Created once at construction; followupInitialValues() sets and reads its contents through
     * the AttrList wrapper.
     */
    private AttrList<AttrFollowupFieldInitialValue> mFollowupInitialValues = new AttrList<>(AttrFollowupFieldInitialValue.class);

    public MsgCrisisStartReq2() {
        super();

        serviceId = MessageIds.Service.SVC_CRISIS_MNGT;
        messageId = MessageIds.Message.MSG_CRISIS_START_REQ_2;
    }

    public void crisisDateTime(long crisisDateTime) {
        mCrisisDateTime = crisisDateTime;
    }

    public void crisisRuleId(int crisisRuleId) {
        mCrisisRuleId = crisisRuleId;
    }

    public void crisisType(int crisisType) {
        mCrisisType = crisisType;
    }

    public void followupInitialValues(List<AttrFollowupFieldInitialValue> followupInitialValues) {
        mFollowupInitialValues.set(followupInitialValues);
    }

    public List<AttrFollowupFieldInitialValue> followupInitialValues() {
        return mFollowupInitialValues.get();
    }

    @Override
    public void writeBuffer(ByteBuffer buffer) {
        buffer.putInt(mCrisisLocalId);
        // The time is stored unconverted and converted only here, so dump() shows the original
        // epoch milliseconds.
        buffer.putLong(VeldaLiaAppContext.convertTimeFromLinuxToWindows(mCrisisDateTime));
        buffer.putInt(mCrisisRuleId);
        buffer.putInt(mCrisisType);

        // The variable-length title sits between the type and the qualification id, so the
        // receiver must parse the title before it can find the qualification id.
        mCrisisTitle.writeBuffer(buffer);

        buffer.putInt(mCrisisQualificationId);

        mFollowupInitialValues.writeBuffer(buffer);
    }

    @Override
    public int length() {
        // The fixed part is four ints (local, rule, type, qualification) and one long (time): 16 +
        // 8 = 24 bytes, plus the title and list lengths.
        return 4 * 4 + 8 + mCrisisTitle.length() + mFollowupInitialValues.length();
    }

    @Override
    public void dump() {
        Date crisisDateTime = new Date(mCrisisDateTime);

        VeldaLiaLog.v("    MsgCrisisStartReq2 :");
        VeldaLiaLog.v("    - Crisis Local Id         : " + mCrisisLocalId);
        VeldaLiaLog.v("    - Crisis DateTime         : " + mCrisisDateTime + "(" + crisisDateTime.toString() + ")");
        VeldaLiaLog.v("    - Crisis Rule Id          : " + mCrisisRuleId);
        VeldaLiaLog.v("    - Crisis type             : " + mCrisisType);
        VeldaLiaLog.v("    - Crisis Title            : " + mCrisisTitle.dumpLine());
        VeldaLiaLog.v("    - Crisis Qualification Id : " + mCrisisQualificationId);
        VeldaLiaLog.v("    - FollowupInitialValues   : " + mFollowupInitialValues.get().size() + " field(s)");

        // The size line above already reports zero fields, so the loop runs only when there is at
        // least one value to list.
        if (!mFollowupInitialValues.get().isEmpty()) {
            for (AttrFollowupFieldInitialValue attr: followupInitialValues()) {
                VeldaLiaLog.v("        - " + attr.dumpLine());
            }
        }
    }
}
