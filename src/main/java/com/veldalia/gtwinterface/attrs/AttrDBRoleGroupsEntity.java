/*
 * Pairs one role byte with a list of group entities, serialized as the byte followed by the list.
 * AttrDBIncidentRuleV2 holds a list of these and maps the role byte through IncidentGroupRole when
 * logging.
 */
package com.veldalia.gtwinterface.attrs;

import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;
import java.util.List;

public class AttrDBRoleGroupsEntity extends AttrDB {
    private byte mRole;
    private AttrList<AttrEntity> mGroups = new AttrList<>(AttrEntity.class);

    public List<AttrEntity> getGroups()
    {
        return mGroups.get();
    }

    public byte getRole()
    {
        return mRole;
    }

    @Override
    public int length() {
        // One byte for the role plus whatever the list reports as its encoded size.
        int len = 1 +                                   // role
                            mGroups.length();           // groups
        return len;
    }

    @Override
    public void msgDump() {
        VeldaLiaLog.v("      - AttrDBRoleGroupsEntity  : ");
        VeldaLiaLog.v("        - Role           : " + mRole);
        // Logs only the group count, not each group.
        VeldaLiaLog.v("        - Groups         : " + mGroups.get().size() + " groups");
    }

    @Override
    public void readBuffer(ByteBuffer bb)
    {
        // The role is a single raw byte; it is kept as a byte and not checked against any role set
        // here.
        mRole = bb.get();
        mGroups.readBuffer(bb);
    }

    @Override
    public void writeBuffer(ByteBuffer bb) {
        bb.put(mRole);
        mGroups.writeBuffer(bb);
    }
}
