/*
 * Holds an incident rule as a flat sequence of fields: name, community entity, display name,
 * description, source geographic area entity, a list of per-role group sets, an int priority and
 * eight more wide strings. readBuffer and writeBuffer walk the fields in one fixed order and
 * length sums the same fields, so all three must change together. Each nested field decodes itself
 * from the shared buffer position, so one misaligned field shifts every field after it. Some
 * accessors return the stored string object, while others return its plain String value.
 */
package com.veldalia.gtwinterface.attrs;

import com.veldalia.gtwinterface.enums.IncidentGroupRole;
import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;
import java.util.List;

public class AttrDBIncidentRuleV2 extends AttrDB
{

    private AttrWString mName = new AttrWString();
    private AttrEntity mCommunity = new AttrEntity();
    private AttrWString mDisplayName = new AttrWString();
    private AttrWString mDescription = new AttrWString();
    private AttrEntity mSourceGeographicArea = new AttrEntity();
    /**
     * Elements are built as AttrDBRoleGroupsEntity, each pairing a role byte with a list of group
     * entities.
     */
    private AttrList<AttrDBRoleGroupsEntity> mGroupsByRole = new AttrList<>(AttrDBRoleGroupsEntity.class);

    /**
     * This is the only bare numeric field in the record, and it is the 4 in length.
     */
    private int mPriority = 0;
    private AttrWString mForm = new AttrWString();
    private AttrWString mCategory = new AttrWString();
    private AttrWString mActionPlan = new AttrWString();
    private AttrWString mSummary = new AttrWString();
    private AttrWString mMessages = new AttrWString();
    private AttrWString mSurveys = new AttrWString();
    private AttrWString mParameter1 = new AttrWString();
    private AttrWString mParameter2 = new AttrWString();

    /**
     * These String accessors unwrap the stored AttrWString through string(), so callers get the
     * text rather than the attribute object.
     */
    public String actionPlan()
    {
        return (mActionPlan.string());
    }

    public String category()
    {
        return (mCategory.string());
    }

    public AttrEntity community() { return mCommunity; }

    public AttrWString description()
    {
        return mDescription;
    }

    public AttrWString displayName()
    {
        return mDisplayName;
    }

    public AttrEntity sourceGeographicArea() { return mSourceGeographicArea; }

    public String form()
    {
        return (mForm.string());
    }

    /**
     * Returns the list held by mGroupsByRole through get(), the same list that msgDump iterates.
     */
    public List<AttrDBRoleGroupsEntity> groupsByRole()
    {
        return mGroupsByRole.get();
    }

    @Override
    public int length()
    {
        // The sum follows readBuffer order. The bare 4 is mPriority, and every other term is a
        // field that reports its own size.
        int len = mName.length() +
                  mCommunity.length() +
                  mDisplayName.length() +
                  mDescription.length() +
                  mSourceGeographicArea.length() +
                  mGroupsByRole.length() +
                  4 +
                  mForm.length() +
                  mCategory.length() +
                  mActionPlan.length() +
                  mSummary.length() +
                  mMessages.length() +
                  mSurveys.length() +
                  mParameter1.length() +
                  mParameter2.length();
        return len;
    }

    public String messages()
    {
        return (mMessages.string());
    }

    @Override
    public void msgDump()
    {
        VeldaLiaLog.v("      - Incident Rule V2  : ");
        VeldaLiaLog.v("        - Name                : " + mName);
        VeldaLiaLog.v("        - Community           : " + mCommunity.dumpLine());
        VeldaLiaLog.v("        - Display Name        : " + mDisplayName);
        VeldaLiaLog.v("        - Description         : " + mDescription);
        VeldaLiaLog.v("        - Source Geographic Area : " + mSourceGeographicArea.dumpLine());

        // Logs one line per role entry, with the role byte mapped through
        // IncidentGroupRole.fromValue, and gives only the size of each group list, not its groups.
        VeldaLiaLog.v("        - Groups by role      : " + mGroupsByRole.get().size() + " groups");
        for (AttrDBRoleGroupsEntity rg : groupsByRole())
        {
            VeldaLiaLog.v("            - " + IncidentGroupRole.fromValue(rg.getRole()) + " : " + rg.getGroups().size() + " groups");
        }
        VeldaLiaLog.v("        - Priority            : " + mPriority);
        VeldaLiaLog.v("        - Form                : " + mForm);
        VeldaLiaLog.v("        - Category            : " + mCategory);
        VeldaLiaLog.v("        - Action Plan         : " + mActionPlan);
        VeldaLiaLog.v("        - Summary             : " + mSummary);
        VeldaLiaLog.v("        - Messages            : " + mMessages);
        VeldaLiaLog.v("        - Surveys             : " + mSurveys);
        VeldaLiaLog.v("        - Parameters 1        : " + mParameter1);
        VeldaLiaLog.v("        - Parameters 2        : " + mParameter2);
    }

    public AttrWString name()
    {
        return (mName);
    }

    public String parameter1()
    {
        return (mParameter1.string());
    }

    public String parameter2()
    {
        return (mParameter2.string());
    }

    public int priority()
    {
        return (mPriority);
    }

    @Override
    public void readBuffer(ByteBuffer bb)
    {
        // The order is name, community, display name, description, source area, groups by role,
        // priority, then form, category, action plan, summary, messages, surveys and the two
        // parameters. writeBuffer and length follow the same order.
        mName.readBuffer(bb);
        mCommunity.readBuffer(bb);
        mDisplayName.readBuffer(bb);
        mDescription.readBuffer(bb);
        mSourceGeographicArea.readBuffer(bb);
        mGroupsByRole.readBuffer(bb);
        mPriority = bb.getInt();
        mForm.readBuffer(bb);
        mCategory.readBuffer(bb);
        mActionPlan.readBuffer(bb);
        mSummary.readBuffer(bb);
        mMessages.readBuffer(bb);
        mSurveys.readBuffer(bb);
        mParameter1.readBuffer(bb);
        mParameter2.readBuffer(bb);
    }

    public String summary() {
        return (mSummary.string());
    }

    public String surveys()
    {
        return (mSurveys.string());
    }

    @Override
    public void writeBuffer(ByteBuffer bb)
    {
        // This mirrors readBuffer, so any field added here needs the same slot in readBuffer and a
        // term in length.
        mName.writeBuffer(bb);
        mCommunity.writeBuffer(bb);
        mDisplayName.writeBuffer(bb);
        mDescription.writeBuffer(bb);
        mSourceGeographicArea.writeBuffer(bb);
        mGroupsByRole.writeBuffer(bb);
        bb.putInt(mPriority);
        mForm.writeBuffer(bb);
        mCategory.writeBuffer(bb);
        mActionPlan.writeBuffer(bb);
        mSummary.writeBuffer(bb);
        mMessages.writeBuffer(bb);
        mSurveys.writeBuffer(bb);
        mParameter1.writeBuffer(bb);
        mParameter2.writeBuffer(bb);
    }
}
