/*
 * Converts an action plan and its follow-up text to and from a ByteBuffer, after a one-byte object
 * version. readBuffer stores the received version and, only for version 1, reads the two strings
 * through readBufferv1; writeBuffer always writes version 1 and then both strings.
 */
package com.veldalia.gtwinterface.attrs;

import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;

public class AttrPlanBegin extends Attr 
{
	private static final byte ACTION_PLAN_BEGIN_OBJ_V1 = 1;
	/**
	 * An instance field despite its constant-style name: readBuffer overwrites it with the
	 * received byte and msgDump prints that value, but writeBuffer does not use it.
	 */
	private byte ACTION_PLAN_BEGIN_OBJ_CURRENT_VER = ACTION_PLAN_BEGIN_OBJ_V1;
	
	private AttrString mActionPlan 		= new AttrString();
	private AttrString mFollowUp 		= new AttrString();

	/*********************************************************************
	 * Methods inhereted from Attr
	 *********************************************************************/
	@Override
	public void readBuffer( ByteBuffer pByteBuffer )
	{
		ACTION_PLAN_BEGIN_OBJ_CURRENT_VER = pByteBuffer.get();
		
		// For any other version an error is logged and neither string is read, so they keep their
		// previous contents.
		if (ACTION_PLAN_BEGIN_OBJ_CURRENT_VER != ACTION_PLAN_BEGIN_OBJ_V1)
			VeldaLiaLog.e("      - UKNOWN VERSION  : ");
		else
			readBufferv1(pByteBuffer);
	}
	
	public void readBufferv1( ByteBuffer pByteBuffer )
	{
		mActionPlan.readBuffer(pByteBuffer);
		mFollowUp.readBuffer(pByteBuffer);
	}
	
	@Override
	public void writeBuffer( ByteBuffer pByteBuffer )
	{
		// Always writes the literal version 1, whatever version was last read.
		pByteBuffer.put(ACTION_PLAN_BEGIN_OBJ_V1);
		mActionPlan.writeBuffer(pByteBuffer);
		mFollowUp.writeBuffer(pByteBuffer);
	}
	
	@Override
	public int length()
	{
		//our embedded version integer on 1bytes
		return  1 + mActionPlan.length() + mFollowUp.length(); 
	}

	@Override
	public void msgDump()
	{
		VeldaLiaLog.v("    - Plan Begin                : "
				+ "    - Plan Begin object version : " + ACTION_PLAN_BEGIN_OBJ_CURRENT_VER
				+ "    - Plan Begin actions        : " +  mActionPlan);
		VeldaLiaLog.v("    - Plan Begin follow up      : " + mFollowUp); 
	}

	/*********************************************************************
	 * Getters and setters methods
	 *********************************************************************/

	public  AttrString	getActionPlan() { return mActionPlan; }
	public  AttrString getFollowUp() { return mFollowUp; }

	/**
	 * Setters replace the nested instances, and the getters return the live ones, so a caller's
	 * edits reach the next writeBuffer.
	 */
	public void setActionPlan( AttrString pActionPlan ) { mActionPlan = pActionPlan; }	
	public void setFollowUp( AttrString pFollowUp ) { mFollowUp = pFollowUp; }	
}
