/*
 * Holds four text fields of a user (login, mail address, phone number and display name) and moves
 * them to and from a ByteBuffer back to back with no version byte. readBuffer, writeBuffer and
 * length all use the same field order. preferredUserLabel picks the label to show for the user.
 */
package com.veldalia.gtwinterface.attrs;

import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;

public class AttrDBUser extends AttrDB {
	private final static String LOGTAG = "AttrDBUser";
	private AttrWString mLogin;
	private AttrWString mMailAddr;
	private AttrWString mPhoneNumber;
	private AttrWString mDisplayName;
	
	public AttrDBUser() {
		super();
		mLogin = new AttrWString();
		mMailAddr = new AttrWString();
		mPhoneNumber = new AttrWString();
		mDisplayName = new AttrWString();
	}

	/**
	 * Builds its own four AttrWString objects and fills them with set from the source's fields,
	 * whereas the setters below store the object they are given.
	 */
	public AttrDBUser(AttrDBUser u) {
		super();
		mLogin = new AttrWString();
		mMailAddr = new AttrWString();
		mPhoneNumber = new AttrWString();
		mDisplayName = new AttrWString();

		mLogin.set(u.mLogin);
		mMailAddr.set(u.mMailAddr);
		mPhoneNumber.set(u.mPhoneNumber);
		mDisplayName.set(u.mDisplayName);
	}

	public AttrWString displayName() {
		return mDisplayName;
	}
	/**
	 * Stores the given object itself; a null here makes a later length, msgDump or writeBuffer
	 * call throw NullPointerException.
	 */
	public void displayName(final AttrWString _mDisplayName) {
		this.mDisplayName = _mDisplayName;
	}

	public int length() {
		int l = 0;
		
		// mLogin
		l += mLogin.length();
		
		// mMailAddr
		l += mMailAddr.length();

		// mPhoneNumber
		l += mPhoneNumber.length();

		// mDisplayName
		l += mDisplayName.length();
		
		return l;
	}
	
	public AttrWString login() {
		return mLogin;
	}
	public void login(final AttrWString _mLogin) {
		this.mLogin = _mLogin;
	}
	
	public AttrWString mailAddr() {
		return mMailAddr;
	}

	public void mailAddr(final AttrWString _mMailAddr) {
		this.mMailAddr = _mMailAddr;
	}

	public void msgDump() {
		VeldaLiaLog.v(LOGTAG, "      - DB User Data  : ");
		// mLogin
		VeldaLiaLog.v(LOGTAG, "        - Login       : " + mLogin.string());

		// mMailAddr
		VeldaLiaLog.v(LOGTAG, "        - MailAddr    : " + mMailAddr.string());

		// mPhoneNumber
		VeldaLiaLog.v(LOGTAG, "        - PhoneNumber : " + mPhoneNumber.string());

		// mDisplayName
		VeldaLiaLog.v(LOGTAG, "        - DisplayName : " + mDisplayName.string());
	}
	
	public AttrWString phoneNumber() {
		return mPhoneNumber;
	}

	public void phoneNumber(final AttrWString _mPhoneNumber) {
		this.mPhoneNumber = _mPhoneNumber;
	}
	
	/**
	 * Display name wins over login. Each is tested through its length() against zero, and null is
	 * returned when both are zero, so callers must handle null.
	 */
	public String preferredUserLabel() {
	    if (displayName().length() != 0) {
	        return displayName().string();
	    }
	    if (login().length() != 0) {
	        return login().string();
	    }
	    
	    return null;
	}
	
	/**
	 * The field order must match writeBuffer and length.
	 */
	public void readBuffer(ByteBuffer buffer) {
		// mLogin
		mLogin.readBuffer(buffer);

		// mMailAddr
		mMailAddr.readBuffer(buffer);
		
		// mPhoneNumber
		mPhoneNumber.readBuffer(buffer);

		// mDisplayName
		mDisplayName.readBuffer(buffer);
	}
	
	/**
	 * Mirrors readBuffer's field order; length gives the number of bytes this needs.
	 */
	public void writeBuffer(ByteBuffer buffer) {
		// mLogin
		mLogin.writeBuffer(buffer);

		// mMailAddr
		mMailAddr.writeBuffer(buffer);
		
		// mPhoneNumber
		mPhoneNumber.writeBuffer(buffer);

		// mDisplayName
		mDisplayName.writeBuffer(buffer);
	}

}
