/*
 * Describes a channel rule: id, community, category and display texts, geographic area, mode,
 * retention period, four further wide strings and a list of AttrRoleGroups. writeBuffer emits
 * these in declaration order with the list prefixed by an int count; readBuffer consumes the same
 * sequence, and length() adds up the same fields so a buffer can be sized before a write. The
 * getters return the held instances, so editing them changes this rule directly. msgDump logs each
 * field, delegating nested values to their own msgDump.
 */
package com.veldalia.gtwinterface.attrs;

import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class AttrDBChannelRule extends AttrDB {
		
	private AttrObjectId mId = new AttrObjectId();
	private AttrObjectId mCommunityId = new AttrObjectId();
	private AttrWString mCategory = new AttrWString();
	private AttrWString mDisplayName = new AttrWString();
	private AttrWString mDescription = new AttrWString();
	private AttrObjectId mGeographicAreaId = new AttrObjectId();
	private byte mMode = 0;
	/**
	 * Serialized as a 4-byte int.
	 */
	private int mRetentionPeriod = 0;
	private AttrWString mSurveys = new AttrWString();
	private AttrWString mForms = new AttrWString();
	private AttrWString mMessages = new AttrWString();
	private AttrWString mParameters = new AttrWString();
	/**
	 * Count-prefixed on the wire; readBuffer appends decoded entries here.
	 */
	private List<AttrRoleGroups> mGroupsRoles = new ArrayList<AttrRoleGroups>();
	
			
	public AttrDBChannelRule() {
		super();
	}
	
	public AttrWString getCategory() {
		return mCategory;
	}
	
	public AttrObjectId getCommunityId() {
		return mCommunityId;
	}
	
	public AttrWString getDescription() {
		return mDescription;
	}
	
	public AttrWString getDisplayName() {
		return mDisplayName;
	}
	
	public AttrWString getForms() {
		return mForms;
	}
	
	public AttrObjectId getGeographicAreaId() {
		return mGeographicAreaId;
	}
	
	public List<AttrRoleGroups> getGroupsRoles() {
		return mGroupsRoles;
	}
	
	public AttrObjectId getId() {
		return mId;
	}
	
	public AttrWString getMessages() {
		return mMessages;
	}
	
	public byte getMode() {
		return mMode;
	}	
	public AttrWString getParameters() {
		return mParameters;
	}
	
	public int getRetentionPeriod() {
		return mRetentionPeriod;
	}
		
	public AttrWString getSurveys() {
		return mSurveys;
	}
	
	@Override
	public int length() {
		// The fixed part is 1 (mode) + 4 (retention) + 4 (list count) = 9 bytes; the rest comes
		// from each id and string's own length.
		int length =
				mId.length()
				+ mCommunityId.length()
				+ mCategory.length()
				+ mDisplayName.length()
				+ mDescription.length()
				+ mGeographicAreaId.length()
				
				// mMode
				+ Byte.BYTES
				// mRetentionPeriod
				+ Integer.BYTES
				
				+ mSurveys.length()
				+ mForms.length()
				+ mMessages.length()
				+ mParameters.length()
				
				// mGroupsRoles
				+ Integer.BYTES
				;
		
		// Each AttrRoleGroups adds its own size; an empty list contributes only the 4-byte count.
		for( AttrRoleGroups id : mGroupsRoles ) {
			length +=
				id.length()
				;
		}
		
		return( length );
	}

	@Override
	public void msgDump() {
		VeldaLiaLog.v( "      - Channel rule  : " );
		VeldaLiaLog.v( "        - Id               : " );
		mId.msgDump();
		
		VeldaLiaLog.v( "        - Community Id     : " );
		mCommunityId.msgDump();
		
		VeldaLiaLog.v( "        - Category         : " );
		mCategory.msgDump();
		
		VeldaLiaLog.v( "        - Display Name     : " );
		mDisplayName.msgDump();
		
		VeldaLiaLog.v( "        - Description      : " );
		mDescription.msgDump();
		
		VeldaLiaLog.v( "        - Geographic Area Id  : " );
		mGeographicAreaId.msgDump();
		VeldaLiaLog.v( "        - Mode             : " + mMode );
		VeldaLiaLog.v( "        - Retention Period : " + mRetentionPeriod );
		
		VeldaLiaLog.v( "        - Surveys          : " );
		mSurveys.msgDump();
		
		VeldaLiaLog.v( "        - Forms            : " );
		mForms.msgDump();
		
		VeldaLiaLog.v( "        - Messages         : " );
		mMessages.msgDump();
		
		VeldaLiaLog.v( "        - Parameters       : " );
		mParameters.msgDump();
		
		// Only the number of role groups is logged, not their contents.
		VeldaLiaLog.v( "        - Group Roles      : " + mGroupsRoles.size() );
	}

	@Override
	public void readBuffer(ByteBuffer buffer) {

		mId.readBuffer( buffer );
		mCommunityId.readBuffer( buffer );
		mCategory.readBuffer( buffer );
		mDisplayName.readBuffer( buffer );
		mDescription.readBuffer( buffer );
		mGeographicAreaId.readBuffer( buffer );
		// Mode and retention period sit between the geographic area id and the surveys string, as
		// in writeBuffer.
		mMode = buffer.get();
		mRetentionPeriod = buffer.getInt();
		
		mSurveys.readBuffer( buffer );

		mForms.readBuffer( buffer );

		mMessages.readBuffer( buffer );

		mParameters.readBuffer( buffer );

		// A count of zero or less reads no entries.
		int nbGroupsRoles = buffer.getInt();
		
		for( int boucl = 0; boucl < nbGroupsRoles; ++boucl ) {
			AttrRoleGroups id = new AttrRoleGroups();
			id.readBuffer(buffer);
			mGroupsRoles.add(id);
		}
		
	}

	@Override
	public void writeBuffer(ByteBuffer buffer) {
		
		mId.writeBuffer( buffer );
		mCommunityId.writeBuffer( buffer );
		mCategory.writeBuffer( buffer );
		mDisplayName.writeBuffer( buffer );
		mDescription.writeBuffer( buffer );
		mGeographicAreaId.writeBuffer( buffer );
		buffer.put( mMode );
		buffer.putInt( mRetentionPeriod );
		
		mSurveys.writeBuffer( buffer );
		mForms.writeBuffer( buffer );
		mMessages.writeBuffer( buffer );
		mParameters.writeBuffer( buffer );

		// The count is written first so readBuffer knows how many AttrRoleGroups to decode.
		buffer.putInt(mGroupsRoles.size());
		
		for( AttrRoleGroups id : mGroupsRoles ) {
			id.writeBuffer(buffer);
		}
	}
}
