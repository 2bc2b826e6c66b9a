/*
 * Holds a crisis rule (text fields, a community, role-tagged group lists, three geographic areas,
 * a priority and a JSON parameter string) and moves it to and from a ByteBuffer. readBuffer,
 * writeBuffer and length walk the same fields in one fixed order with no version byte; each field
 * handles its own bytes, and priority takes a plain 4-byte int. Accessors return either the field
 * objects themselves or their strings. destGroups and parameters derive values from the stored
 * data, the latter by decoding JSON with Gson.
 */
package com.veldalia.gtwinterface.attrs;

import com.veldalia.gtwinterface.enums.CrisisGroupRole;
import com.veldalia.localeventmgr.events.CrisisParameters;
import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;
import java.util.List;

import com.google.gson.Gson;

public class AttrDBCrisisRuleV3 extends AttrDB {
    private static final String LOGTAG = "AttrDBCrisisRuleV3";
    private AttrWString mName;
    private AttrEntity mCommunity;
    private AttrWString mDisplayName;
    private AttrWString mDescription;
    /**
     * A raw AttrList, built for AttrDBRoleGroupsEntity elements; groupsByRole and destGroups rely
     * on that element type.
     */
    private AttrList mGroupsByRole;
    private AttrEntity mSourceGeographicArea;
    private AttrEntity mMngtGeographicArea;
    private AttrEntity mDestGeographicArea;
    private int mPriority;
    private AttrWString mCategory;
    private AttrWString mActionPlan;
    private AttrWString mSummary;
    private AttrWString mMessages;
    private AttrWString mSoundConfiguration;
    private AttrWString mParameters;

    /**
     * Every field starts as a new object rather than null, so each method can call into every
     * field on a fresh instance.
     */
    public AttrDBCrisisRuleV3() {
    	super();
        
        mName = new AttrWString();
        mCommunity = new AttrEntity();
        mDisplayName = new AttrWString();
        mDescription = new AttrWString();
        mGroupsByRole = new AttrList<AttrDBRoleGroupsEntity>(AttrDBRoleGroupsEntity.class);
        mSourceGeographicArea = new AttrEntity();
        mMngtGeographicArea = new AttrEntity();
        mDestGeographicArea = new AttrEntity();
        mPriority = 0;
        mCategory = new AttrWString();
        mActionPlan = new AttrWString();
        mSummary = new AttrWString();
        mMessages = new AttrWString();
        mSoundConfiguration = new AttrWString();
        mParameters = new AttrWString();
    }

    /**
     * String accessors like this one return only the text, whereas name, displayName and
     * description hand out the field objects.
     */
    public String actionPlan() {
        return mActionPlan.string();
    }

    public String category() {
        return mCategory.string();
    }

    /**
     * Returns the field object itself, so changes made through it are what writeBuffer later
     * writes.
     */
    public AttrEntity community() {
        return mCommunity;
    }

    public AttrWString description() {
        return mDescription;
    }
    
    public AttrEntity destGeographicArea() {
        return mDestGeographicArea;
    }
    
    /**
     * Takes the first entry whose role maps to DESTINATION. If none does, it returns a new entry
     * with that role, which is not added to mGroupsByRole.
     */
    public AttrDBRoleGroupsEntity destGroups() {
        
        for (AttrDBRoleGroupsEntity o : groupsByRole()) {
            if (CrisisGroupRole.fromValue(o.getRole()) == CrisisGroupRole.DESTINATION) {
                return o;
            }
        }
        
        return new AttrDBRoleGroupsEntity(CrisisGroupRole.DESTINATION.getValue());
    }

    public AttrWString displayName() {
        return mDisplayName;
    }

    public List<AttrDBRoleGroupsEntity> groupsByRole() {
        return mGroupsByRole.get();
    }

    /**
     * Case-sensitive exact match; calling equals on the literal gives false rather than an
     * exception when category() is null.
     */
    public boolean isVigipirateCategory() {
        return ("Vigipirate".equals(category()));
    }
    
    /**
     * Sums the fields in the order writeBuffer writes them, with a fixed 4 for the int priority; a
     * field added to read or write must be added here too.
     */
    public int length() {
        int l = 0;

        l += mName.length();
        l += mCommunity.length();
        l += mDisplayName.length();
        l += mDescription.length();

        l += mGroupsByRole.length();

        l += mSourceGeographicArea.length();
        l += mMngtGeographicArea.length();
        l += mDestGeographicArea.length();

        // Priority
        l += 4;

        l += mCategory.length();
        l += mActionPlan.length();
        l += mSummary.length();
        l += mMessages.length();

        l += mSoundConfiguration.length();
        l += mParameters.length();

        return l;
    }
    
    public String messages() {
        return mMessages.string();
    }

    public AttrEntity mngtGeographicArea() {
        return mMngtGeographicArea;
    }

    public void msgDump() {
        VeldaLiaLog.v(LOGTAG, "      - Crisis Rule V3  : ");

        VeldaLiaLog.v(LOGTAG, "        - Name                : " + mName.string());
        VeldaLiaLog.v(LOGTAG, "        - Community           : " + mCommunity.dumpLine());
        VeldaLiaLog.v(LOGTAG, "        - Display Name        : " + mDisplayName.string());
        VeldaLiaLog.v(LOGTAG, "        - Description         : " + mDescription.string());

        VeldaLiaLog.v(LOGTAG, "        - Groups by role      : " + mGroupsByRole.get().size() + " groups");
        for (AttrDBRoleGroupsEntity o : groupsByRole()) {
            VeldaLiaLog.v(LOGTAG, "            - " + CrisisGroupRole.fromValue(o.getRole()) + " : " + o.getGroups().size() + " groups");
        }

        VeldaLiaLog.v(LOGTAG, "        - Source Geographic Area : " + mSourceGeographicArea.dumpLine());
        VeldaLiaLog.v(LOGTAG, "        - Management Geographic Area : " + mMngtGeographicArea.dumpLine());
        VeldaLiaLog.v(LOGTAG, "        - Dest Geographic Area : " + mDestGeographicArea.dumpLine());

        VeldaLiaLog.v(LOGTAG, "        - Priority            : " + mPriority);

        VeldaLiaLog.v(LOGTAG, "        - Category            : " + mCategory.string());
        VeldaLiaLog.v(LOGTAG, "        - Action Plan         : " + mActionPlan.string());
        VeldaLiaLog.v(LOGTAG, "        - Summary             : " + mSummary.string());
        VeldaLiaLog.v(LOGTAG, "        - Messages            : " + mMessages.string());

        VeldaLiaLog.v(LOGTAG, "        - Sound Configuration : " + mSoundConfiguration.string());
        VeldaLiaLog.v(LOGTAG, "        - Parameters          : " + mParameters.string());
    }

    public AttrWString name() {
        return mName;
    }
    
    /**
     * Null or empty text yields a default CrisisParameters. Otherwise the string is decoded anew
     * as JSON on every call, so each call returns a separate object whose changes are not stored
     * back, and malformed JSON makes Gson throw JsonSyntaxException.
     */
    public CrisisParameters parameters() {
        if (mParameters == null || mParameters.string() == null || mParameters.string().length() == 0) {
            return new CrisisParameters();
        }
        
        // Parameters are stored as JSON
        Gson decoder = new Gson();
        CrisisParameters params = decoder.fromJson(mParameters.string(), CrisisParameters.class);
        
        return params;
    }

    public int priority() {
        return mPriority;
    }
    
    /**
     * The order must mirror writeBuffer. The results of the nested reads are not checked.
     */
    public void readBuffer(ByteBuffer buffer) {
        mName.readBuffer(buffer);
        mCommunity.readBuffer(buffer);
        mDisplayName.readBuffer(buffer);
        mDescription.readBuffer(buffer);

        mGroupsByRole.readBuffer(buffer);

        // The areas are read in source, management, destination order, then the 4-byte priority,
        // matching writeBuffer.
        mSourceGeographicArea.readBuffer(buffer);
        mMngtGeographicArea.readBuffer(buffer);
        mDestGeographicArea.readBuffer(buffer);

        // Priority
        mPriority = buffer.getInt();

        mCategory.readBuffer(buffer);
        mActionPlan.readBuffer(buffer);
        mSummary.readBuffer(buffer);
        mMessages.readBuffer(buffer);

        mSoundConfiguration.readBuffer(buffer);
        mParameters.readBuffer(buffer);
    }

    public String soundConfiguration() {
        return mSoundConfiguration.string();
    }

    public AttrEntity sourceGeographicArea() {
        return mSourceGeographicArea;
    }

    public String summary() {
        return mSummary.string();
    }

    /**
     * Writes no version byte ahead of the fields; the buffer needs at least length() bytes
     * remaining, or a put throws BufferOverflowException.
     */
    public void writeBuffer(ByteBuffer buffer) {
        mName.writeBuffer(buffer);
        mCommunity.writeBuffer(buffer);
        mDisplayName.writeBuffer(buffer);
        mDescription.writeBuffer(buffer);
        
        mGroupsByRole.writeBuffer(buffer);

        mSourceGeographicArea.writeBuffer(buffer);
        mMngtGeographicArea.writeBuffer(buffer);
        mDestGeographicArea.writeBuffer(buffer);

        // Written with the buffer's byte order, which must match the order used by the reading
        // side's getInt.
        buffer.putInt(mPriority);

        mCategory.writeBuffer(buffer);
        mActionPlan.writeBuffer(buffer);
        mSummary.writeBuffer(buffer);
        mMessages.writeBuffer(buffer);

        mSoundConfiguration.writeBuffer(buffer);
        mParameters.writeBuffer(buffer);
    }

}
