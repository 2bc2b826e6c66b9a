/*
 * Holds one user's membership in a group and converts it to and from a versioned binary form in a
 * ByteBuffer. The object version byte decides the layout. Version 1 ends after the seven rights
 * bytes, and any other version also carries the active and suspended user counts. length(),
 * writeBuffer() and readBuffer() must agree on that choice. readBuffer() reads the version byte
 * first and then hands the rest to the matching per-version reader.
 */
package com.veldalia.gtwinterface.attrs;

import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;

public class AttrGroupMember extends Attr
{
	/**
	 * Version tags for the binary layout; V1 lacks the two trailing user-count ints that V2
	 * carries.
	 */
	public static final byte GROUP_MEMBER_OBJ_V1		= 1;
	public static final byte GROUP_MEMBER_OBJ_V2		= 2;

	public static final byte GROUPCOMP_STATUS_UNDEFINED = 0;
	public static final byte GROUPCOMP_STATUS_ACTIVE = 3;
	public static final byte GROUPCOMP_STATUS_SUSPENDED = 4;
	public static final byte GROUPCOMP_STATUS_DELETED = 5;

	public static final byte GROUPCOMP_STATUS_UNCHANGED = 9;


	private AttrObjectId mCommunityId = new AttrObjectId();
	private AttrObjectId mGroupId = new AttrObjectId();
	private AttrObjectId mUserId = new AttrObjectId();
	private byte mUserStatus = 0;
	private byte mReadRight = 0;
	private byte mWriteRight = 0;
	private byte mAdminRight = 0;
	private byte mSpareRight1 = 0;
	private byte mSpareRight2 = 0;
	private byte mSpareRight3 = 0;
	/**
	 * These counts stay at -1 after a V1 object is read, because readBufferv1 never assigns them.
	 */
	private int mActiveUsersNbInGroup = -1;
	private int mSuspendedUsersNbInGroup = -1;


	/**
	 * New objects default to V2, so they write the two counts unless groupMemberObjVersion(V1) is
	 * called first.
	 */
	private byte mGroupMemberObjVersion = GROUP_MEMBER_OBJ_V2;


	public AttrGroupMember()
	{
		super();
	}
	/**
	 * The copy takes the same AttrObjectId references rather than new ones, so changes made
	 * through one object's ids are seen by the other.
	 */
	public AttrGroupMember(AttrGroupMember attr) {
		communityId(attr.communityId());
		groupId(attr.groupId());
		userId(attr.userId());
		userStatus(attr.userStatus());
		readRight(attr.readRight());
		writeRight(attr.writeRight());
		adminRight(attr.adminRight());
		spareRight1(attr.spareRight1());
		spareRight2(attr.spareRight2());
		spareRight3(attr.spareRight3());
		activeUsersNbInGroup(attr.activeUsersNbInGroup());
		suspendedUsersNbInGroup(attr.suspendedUsersNbInGroup());
		groupMemberObjVersion(attr.groupMemberObjVersion());
	}


	@Override
	public int length()
	{
		// Sums the version byte, the three ids, the status byte, six rights bytes and, for any
		// version other than V1, two 4-byte counts; with id lengths a, b and c, V1 gives a+b+c+8
		// and V2 gives a+b+c+16.
		return mCommunityId.length() + 1 + mGroupId.length() + mUserId.length() + 1 + 6 + (mGroupMemberObjVersion == GROUP_MEMBER_OBJ_V1 ? 0 : 4 + 4);
	}


	@Override
	public void	msgDump()
	{
		VeldaLiaLog.v("      - AttrGroupMember  : ");
		VeldaLiaLog.v("version : " + mGroupMemberObjVersion);
		VeldaLiaLog.v("CommunityId : ");
		mCommunityId.msgDump();
		VeldaLiaLog.v("GroupId : ");
		mGroupId.msgDump();
		VeldaLiaLog.v("UserId : ");
		mUserId.msgDump();

		VeldaLiaLog.v("UserStatus : " + mUserStatus);
		VeldaLiaLog.v("ReadRight : " + mReadRight);
		VeldaLiaLog.v("WriteRight : " + mWriteRight);
		VeldaLiaLog.v("AdminRight : " + mAdminRight);
		VeldaLiaLog.v("SpareRight1 : " + mSpareRight1);
		VeldaLiaLog.v("SpareRight2 : " + mSpareRight2);
		VeldaLiaLog.v("SpareRight3 : " + mSpareRight3);
		VeldaLiaLog.v("ActiveUsersNbInGroup : " + mActiveUsersNbInGroup);
		VeldaLiaLog.v("SuspendedUsersNbInGroup : " + mSuspendedUsersNbInGroup);
	}


	@Override
	public void	writeBuffer(ByteBuffer buff)
	{
		// The version goes first so that readBuffer can pick the layout before reading anything
		// else.
		buff.put( mGroupMemberObjVersion );

		mCommunityId.writeBuffer( buff );
		mGroupId.writeBuffer( buff );
		mUserId.writeBuffer( buff );
		buff.put( mUserStatus );
		buff.put( mReadRight );
		buff.put( mWriteRight );
		buff.put( mAdminRight);
		buff.put( mSpareRight1);
		buff.put( mSpareRight2);
		buff.put( mSpareRight3);
		// Tested as "not V1", the same test used in length(), so any non-1 version writes the
		// counts and the byte total stays consistent.
		if (mGroupMemberObjVersion != GROUP_MEMBER_OBJ_V1) {
			buff.putInt(mActiveUsersNbInGroup);
			buff.putInt(mSuspendedUsersNbInGroup);
		}


	}


	@Override
	public void readBuffer(ByteBuffer buff)
	{

		// For an unknown version, only the error is logged; no further bytes are consumed and all
		// other fields keep their previous values.
		mGroupMemberObjVersion = buff.get();

		switch (mGroupMemberObjVersion) {
			case GROUP_MEMBER_OBJ_V1:
				readBufferv1(buff);
				break;
			case GROUP_MEMBER_OBJ_V2:
				readBufferv2(buff);
				break;
			default:
				VeldaLiaLog.e( "      - UKNOWN VERSION  : ");
				break;
		};
	}

	/**
	 * Expects the version byte to have been consumed already, as readBuffer does before calling
	 * it.
	 */
	public void readBufferv1(ByteBuffer buff)
	{
		mCommunityId.readBuffer( buff );
		mGroupId.readBuffer( buff );
		mUserId.readBuffer( buff );



		mUserStatus = buff.get();
		mReadRight = buff.get();

		mWriteRight = buff.get();
		mAdminRight = buff.get();
		mSpareRight1 = buff.get();
		mSpareRight2 = buff.get();
		mSpareRight3 = buff.get();

	}

	public void readBufferv2(ByteBuffer buff)
	{
		mCommunityId.readBuffer( buff );
		mGroupId.readBuffer( buff );
		mUserId.readBuffer( buff );

		mUserStatus = buff.get();
		mReadRight = buff.get();

		mWriteRight = buff.get();
		mAdminRight = buff.get();
		mSpareRight1 = buff.get();
		mSpareRight2 = buff.get();
		mSpareRight3 = buff.get();
		mActiveUsersNbInGroup = buff.getInt();
		mSuspendedUsersNbInGroup = buff.getInt();

	}


	public void	communityId(AttrObjectId n)				{ mCommunityId = n;					}

	public void	groupId(AttrObjectId n)					{ mGroupId = n;						}

	public void	userId(AttrObjectId n)					{ mUserId = n;						}

	public void	userStatus(byte n)						{ mUserStatus = n;					}

	public void readRight(byte n)						{ mReadRight = n;					}

	public void writeRight(byte n)						{ mWriteRight = n;					}

	public void adminRight(byte n)						{ mAdminRight = n;					}

	public void spareRight1(byte n)						{ mSpareRight1 = n;					}

	public void spareRight2(byte n)						{ mSpareRight2 = n;					}

	public void spareRight3(byte n)						{ mSpareRight3 = n;					}

	public void activeUsersNbInGroup(int n)				{ mActiveUsersNbInGroup = n;		}

	public void suspendedUsersNbInGroup(int n)			{ mSuspendedUsersNbInGroup = n;		}

	public void groupMemberObjVersion(byte n)			{ mGroupMemberObjVersion = n;		}


	public AttrObjectId	communityId()			{ return mCommunityId;				}

	public AttrObjectId	groupId()				{ return mGroupId;					}

	public AttrObjectId	userId()				{ return mUserId;					}

	public byte userStatus()					{ return mUserStatus;				}

	public byte readRight()						{ return mReadRight;				}

	public byte writeRight()					{ return mWriteRight;				}

	public byte adminRight()					{ return mAdminRight;				}

	public byte spareRight1()					{ return mSpareRight1;				}

	public byte spareRight2()					{ return mSpareRight2;				}

	public byte spareRight3()					{ return mSpareRight3;				}

	public int activeUsersNbInGroup()			{ return mActiveUsersNbInGroup;		}

	public int suspendedUsersNbInGroup()		{ return mSuspendedUsersNbInGroup;	}

	public byte groupMemberObjVersion()			{ return mGroupMemberObjVersion;	}


	/**
	 * Copies everything except the three ids, including the version, so the next write uses the
	 * source's layout.
	 */
	public void updateFrom(AttrGroupMember attr)
	{
		mUserStatus = attr.userStatus();
		mReadRight = attr.readRight();
		mWriteRight = attr.writeRight();
		mAdminRight = attr.adminRight();
		mSpareRight1 = attr.spareRight1();
		mSpareRight2 = attr.spareRight2();
		mSpareRight3 = attr.spareRight3();
		mActiveUsersNbInGroup = attr.activeUsersNbInGroup();
		mSuspendedUsersNbInGroup = attr.suspendedUsersNbInGroup();
		mGroupMemberObjVersion = attr.groupMemberObjVersion();
	}
}
