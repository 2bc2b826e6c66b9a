/*
 * Holds one role within a group: its role byte, an active-user count and a list of AttrGroupMember
 * entries. It serialises them as a version byte, the role, the count, then the list size followed
 * by each member. On reading, the version byte is checked and only version 1 is parsed.
 */
package com.veldalia.gtwinterface.attrs;

import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class AttrGroupMemberRole extends Attr
{
	public static final byte GROUP_MEMBER_ROLE_OBJ_V1		= 1;

	private byte mGroupMemberRoleObjVersion = GROUP_MEMBER_ROLE_OBJ_V1;


	private byte mRole;
	private int mNumberOfActiveUsers;

	private List<AttrGroupMember> mGroupMembers = new ArrayList<>();


	@Override
	public int length()
	{
		// The fixed part is version (1), role (1), active users (4) and the member count (4), so
		// an empty list gives 10 bytes.
		int iLength = 1 + 1 + 4 + 4;
		for (Attr attr: mGroupMembers) {
			iLength += attr.length();
		}
		return iLength;
	}


	@Override
	public void	msgDump()
	{

		VeldaLiaLog.v("      - AttrGroupMemberRole : ");
		VeldaLiaLog.v("        - Version                : " + mGroupMemberRoleObjVersion);
		VeldaLiaLog.v("        - Role                   : " + mRole);
		VeldaLiaLog.v("        - Active users           : " + mNumberOfActiveUsers);
		if (mGroupMembers.isEmpty()) {
			VeldaLiaLog.v("        - Empty, No Group Member ");
		} else {
			VeldaLiaLog.v("        - Group Member in list   : "+ mGroupMembers.size() );
			for (AttrGroupMember attr: mGroupMembers) {
				attr.msgDump();
			}
		}
	}


	@Override
	public void	writeBuffer(ByteBuffer buff)
	{
		buff.put( mGroupMemberRoleObjVersion );
		buff.put( mRole );
		buff.putInt(mNumberOfActiveUsers);
		// The list size is written ahead of the members so that readBufferV1 knows how many
		// AttrGroupMember objects to read back.
		buff.putInt(mGroupMembers.size());

		for (AttrGroupMember attr: mGroupMembers) {
			attr.writeBuffer(buff);
		}
	}


	@Override
	public void readBuffer(ByteBuffer buff)
	{
		// An unknown version is logged and nothing after the version byte is read.
		mGroupMemberRoleObjVersion = buff.get();

		switch (mGroupMemberRoleObjVersion) {
			case GROUP_MEMBER_ROLE_OBJ_V1:
				readBufferV1(buff);
				break;
			default:
				VeldaLiaLog.e( "      - UKNOWN VERSION  : ");
				break;
		};
	}

	public void readBufferV1(ByteBuffer buff)
	{
		mRole = buff.get();
		mNumberOfActiveUsers = buff.getInt();
		// Members are appended to the existing list, so reading into an object that already holds
		// members keeps the old entries in front of the new ones.
		final int iNumOfGroupMembers = buff.getInt();
		for (int i = 0; i < iNumOfGroupMembers; i++)
		{
			final AttrGroupMember attrGroupMember = new AttrGroupMember();
			attrGroupMember.readBuffer(buff);
			mGroupMembers.add(attrGroupMember);
		}
	}

	public byte role()									{ return mRole; 										}
	public com.veldalia.gtwinterface.enums.AlertGroupRole roleEnum()								{ return com.veldalia.gtwinterface.enums.AlertGroupRole.fromValue(mRole); }
	public int numberOfActiveUsers()					{ return mNumberOfActiveUsers;							}


	/**
	 * Returns the live list, so edits to it change what length() and writeBuffer() produce.
	 */
	public List<AttrGroupMember> groupMembers()			{ return mGroupMembers;									}



}
