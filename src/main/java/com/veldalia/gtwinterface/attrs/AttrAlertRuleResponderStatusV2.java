/*
 * Holds one responder status record and serializes it to a ByteBuffer behind a leading version
 * byte. writeBuffer emits the version, then three AttrEntity values, two flags stored as bytes,
 * two int counters and a count-prefixed list of AttrGroupMemberRole entries. readBuffer reads the
 * version and dispatches to readBufferV1, which consumes the same fields in the same order.
 * length() sums that layout so a buffer can be sized before writeBuffer. msgDump logs each field
 * at verbose level and delegates to each role entry.
 */
package com.veldalia.gtwinterface.attrs;

import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class AttrAlertRuleResponderStatusV2 extends Attr {
	/**
	 * The only version value the read switch recognizes; it is also the version written by
	 * default.
	 */
	public static final byte ALERTRULE_RESPSTATUS_OBJ_V1 = 1;
	private byte mAlertRuleResponderStatusObjVersion = ALERTRULE_RESPSTATUS_OBJ_V1;
	
	private AttrEntity mCommunity = new AttrEntity();
	private AttrEntity mSecurityAlertRule = new AttrEntity();
	private AttrEntity mGeographicArea = new AttrEntity();
	private boolean mTrackingEnabled = false;
	private int mNumberActiveUsers = 0;
	private int mNumberGhostUsers = 0;
	private boolean mUpdateStatusEnabled = false;
	
	/**
	 * Serialized as an int count followed by each item; readBufferV1 appends decoded items to this
	 * list.
	 */
	private List<AttrGroupMemberRole> mGroupMemberRoleList = new ArrayList<AttrGroupMemberRole>();
	
	public AttrAlertRuleResponderStatusV2() {
		super();
	}
	
	public AttrEntity community() {
		return mCommunity;
	}
	
	public AttrEntity geographicArea() {
		return mGeographicArea;
	}
	
	public List<AttrGroupMemberRole> groupMemberRoleList() {
		return mGroupMemberRoleList;
	}
	
	@Override
	public int length() {
		// The fixed part is 1+1+4+4+1+4 = 15 bytes for the version, two flags, two counters and
		// the list count, plus the three entity lengths.
		int length =
				// mAlertRuleResponderStatusObjVersion
				+ Byte.BYTES
				// mCommunity
				+ mCommunity.length()
				// mSecurityAlertRule
				+ mSecurityAlertRule.length()
				// mGeographicArea,
				+ mGeographicArea.length()
				// mTrackingEnabled,
				+ Byte.BYTES
				// mNumberActiveUsers
				+ Integer.BYTES
				// mNumberGhostUsers
				+ Integer.BYTES
				// mUpdateStatusEnabled
				+ Byte.BYTES
				
				// mGroupMemberRoleList : nb items
				+ Integer.BYTES
				;
		
		// Each role adds its own variable length, so an empty list contributes only the 4-byte
		// count.
		for( AttrGroupMemberRole groupMemberRole : mGroupMemberRoleList ) {
			length +=
				+ groupMemberRole.length()
			;
		}
		
		return( length );
	}

	@Override
	public void msgDump() {
		VeldaLiaLog.v( "      - Alert Rule Responder Status V2 : " );
		VeldaLiaLog.v( "        - Version                : " + mAlertRuleResponderStatusObjVersion );
		
		VeldaLiaLog.v( "        - Community              : " + mCommunity.dumpLine() );
		VeldaLiaLog.v( "        - Security Alert Rule    : " + mSecurityAlertRule.dumpLine() );
		VeldaLiaLog.v( "        - Geographic Area        : " + mGeographicArea.dumpLine() );
		VeldaLiaLog.v( "        - Tracking Enabled       : " + mTrackingEnabled );
		
		VeldaLiaLog.v( "        - Number Active Users    : " + mNumberActiveUsers );
		VeldaLiaLog.v( "        - Number Ghost Users     : " + mNumberGhostUsers );
		VeldaLiaLog.v( "        - Update Status Enabled  : " + mUpdateStatusEnabled );
		
		if( mGroupMemberRoleList.isEmpty() ) {
			VeldaLiaLog.v( "        - Empty, No Group Member Role " );
		}
		else {
			VeldaLiaLog.v( "        - Group Member Role in list : " + mGroupMemberRoleList.size() );
		
			for( AttrGroupMemberRole groupMemberRole : mGroupMemberRoleList ) {
				groupMemberRole.msgDump();
			}
		}
	}
	
	public int numberActiveUsers() {
		return mNumberActiveUsers;
	}
	
	public int numberGhostUsers() {
		return mNumberGhostUsers;
	}
	
	@Override
	public void readBuffer(ByteBuffer buffer) {
		
		// The version byte comes first and decides how the rest of the record is decoded.
		mAlertRuleResponderStatusObjVersion = buffer.get();

		switch( mAlertRuleResponderStatusObjVersion ) {
		
			case ALERTRULE_RESPSTATUS_OBJ_V1:
				
				readBufferV1( buffer );
				
				break;
				
			// For any other version no further bytes are read, so the buffer position stays just
			// after the version byte.
			default:
				
				VeldaLiaLog.e( "      - UKNOWN VERSION  : " );
				break;				
				
		}
	}
	
	/**
	 * Field order here mirrors writeBuffer after the version byte; a change on one side must be
	 * made on the other.
	 */
	public void readBufferV1(ByteBuffer buffer) {
				
		mCommunity.readBuffer( buffer );
		mSecurityAlertRule.readBuffer( buffer );
		mGeographicArea.readBuffer( buffer );
		// Flags decode as true only for byte 1; any other value, such as 2, reads as false.
		mTrackingEnabled = (buffer.get() == 1);
		mNumberActiveUsers = buffer.getInt();
		mNumberGhostUsers = buffer.getInt();
		mUpdateStatusEnabled = (buffer.get() == 1);
		
		// A count of zero or below runs no iterations and leaves the list as it was.
		int nbGroupMemberRole = buffer.getInt();
		
		for( int boucl = 0; boucl < nbGroupMemberRole; ++boucl ) {
			AttrGroupMemberRole groupMemberRole = new AttrGroupMemberRole();
			groupMemberRole.readBuffer(buffer);
			mGroupMemberRoleList.add(groupMemberRole);
		}
		
	}
	
	public AttrEntity securityAlertRule() {
		return mSecurityAlertRule;
	}

	public boolean trackingEnabled() {
		return mTrackingEnabled;
	}
	
	public boolean updateStatusEnabled() {
		return mUpdateStatusEnabled;
	}
	
	// Ids 0 and 1 are reserved and do not denote a usable geographic area
	public boolean validGeoArea() {
		return geographicArea().id() != 0 && 
				geographicArea().id() != 1;
	}
	
	@Override
	public void writeBuffer(ByteBuffer buffer) {
		
		// Writes the stored version, which readBuffer replaces with whatever version byte it
		// decoded.
		buffer.put(mAlertRuleResponderStatusObjVersion);	
		mCommunity.writeBuffer( buffer );
		mSecurityAlertRule.writeBuffer( buffer );
		mGeographicArea.writeBuffer( buffer );
		// Booleans go out as 1 or 0, matching the == 1 test used when reading.
		buffer.put( (byte) (mTrackingEnabled ? 1 : 0) );
		buffer.putInt(mNumberActiveUsers);
		buffer.putInt(mNumberGhostUsers);
		buffer.put( (byte) (mUpdateStatusEnabled ? 1 : 0) );
		// The count precedes the items so a reader knows how many AttrGroupMemberRole records
		// follow.
		buffer.putInt(mGroupMemberRoleList.size());
		
		for( AttrGroupMemberRole groupMemberRole : mGroupMemberRoleList ) {
			groupMemberRole.writeBuffer(buffer);
		}
	}
}
