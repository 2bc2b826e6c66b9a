/*
 * Carries a contact's display name, email and phone number and serializes them in that order as
 * two AttrWString values followed by an AttrString. length, readBuffer and writeBuffer follow the
 * same order, and dumpLine joins the three strings with " - " for logging.
 */
package com.veldalia.gtwinterface.attrs;

import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;

public class AttrContact extends AttrDB {
				
	private AttrWString mDisplayName = new AttrWString();
	private AttrWString mEmail = new AttrWString();
	private AttrString mPhoneNumber = new AttrString();
	
	public AttrContact() {}
	
	/**
	 * Copies each value into this object's own string instances through set, so the new contact
	 * does not share the original's string objects.
	 */
	public AttrContact(AttrContact original) {
		this.mDisplayName.set( original.mDisplayName );
		this.mEmail.set(original.mEmail);
		this.mPhoneNumber.set(original.mPhoneNumber);
	}
	
	public AttrWString displayName() {
		return( mDisplayName );
	}
	
	public String dumpLine() {
		String dump = 
			"" 
			+ mDisplayName.string()
			+ " - "
			+ mEmail.string()
			+ " - "
			+ mPhoneNumber.string()
			;
			
		return( dump );
	}
	public AttrWString email() {
		return( mEmail );
	}
	
	@Override
	public int length() {
		int length =
				mDisplayName.length()
				+ mEmail.length()
				+ mPhoneNumber.length()
				;
		return( length );
	}

	@Override
	public void msgDump() {
		VeldaLiaLog.v( "      - Attr Contact  : " );
		VeldaLiaLog.v( "        - DisplayName        : " + mDisplayName.string() );
		VeldaLiaLog.v( "        - Email              : " + mEmail.string() );
		VeldaLiaLog.v( "        - PhoneNumber        : " + mPhoneNumber.string() );
	}
	public AttrString phoneNumber() {
		return( mPhoneNumber );
	}
		
	@Override
	public void readBuffer(ByteBuffer buffer) {
		mDisplayName.readBuffer( buffer );
		mEmail.readBuffer( buffer );
		mPhoneNumber.readBuffer( buffer );
	}
	
	@Override
	public void writeBuffer(ByteBuffer buffer) {
		mDisplayName.writeBuffer( buffer );
		mEmail.writeBuffer( buffer );
		mPhoneNumber.writeBuffer( buffer );
	}
	/**
	 * Replaces the held instance with the argument itself, so later changes to that object show up
	 * in this contact.
	 */
	public void displayName( AttrWString displayName ) {
		this.mDisplayName = displayName;
	}
	
	public void email( AttrWString text ) {
		this.mEmail = text;
	}

	public void phoneNumber( AttrString text ) {
		this.mPhoneNumber = text;
	}
}
