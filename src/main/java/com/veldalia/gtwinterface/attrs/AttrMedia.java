/*
 * Converts a media entry (id, type text, size, filename, timestamp and the id of the entry it is a
 * thumbnail of) to and from a ByteBuffer, with no version byte. The two text fields are nested
 * AttrString objects that read and write themselves in place within the same stream. The timestamp
 * is kept in Unix form and converted to or from Windows time at the buffer boundary, and length()
 * adds the nested strings' lengths to the fixed part.
 */
package com.veldalia.gtwinterface.attrs;

import com.veldalia.utils.VeldaLiaAppContext;
import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;

public class AttrMedia extends Attr
{ 	
	// V1 fields.
	
	private long  mId;
	private final AttrString mType = new AttrString();
	private int   mSize;
	/**
	 * Created once and never reassigned; the filename setter writes into this object instead of
	 * replacing it.
	 */
	private final AttrString  mFilename = new AttrString();
	private long mDatetime;    // 64bits UNIX epoch time
	private long  mThumbnailOf;

	/*********************************************************************
	 * Getters and setters methods
	 *********************************************************************/

	public long     id() { return mId; };
	public String   type() { return mType.string(); };
	public int    size() { return mSize; };
	public String   filename() { return mFilename.string(); };
	public long  datetime() { return mDatetime; };
	public long    thumbnailOf() { return mThumbnailOf; };

	public void   id(long pVal) { mId = pVal; };
	public void   type(String  pVal) { mType.string(pVal); };
	public void    size(int pVal) { mSize = pVal; };
	public void   filename(String pVal) { mFilename.string(pVal); };
	public void  datetime(long pVal) { mDatetime = pVal; };
	public void   thumbnailOf( long pVal ) { mThumbnailOf = pVal; };

	/**
	 * Builds a one-line summary; for example, filename "a.jpg", id 7, type "image/jpeg" and size
	 * 1024 give "a.jpg[7] - image/jpeg - 1024 Bytes".
	 */
	public String dumpLine()
	{
		String vStr = mFilename.string() + "[" + mId + "] - " + mType.string() + " - ";
		vStr += mSize + " Bytes";
		return vStr;
	}
	/*********************************************************************
	 * Methods inhereted from Attr
	 *********************************************************************/
	@Override
	public void readBuffer( ByteBuffer pByteBuffer )
	{
		// The field order here must match writeBuffer exactly, because the variable-length strings
		// leave no fixed offsets to fall back on.
		mId = pByteBuffer.getLong();
		mType.readBuffer(pByteBuffer);
		mSize = pByteBuffer.getInt();
		mFilename.readBuffer(pByteBuffer);
		// The wire holds Windows time; the stored value is the Unix-form result.
		mDatetime = VeldaLiaAppContext.convertTimeFromWindowsToLinux(pByteBuffer.getLong());
		mThumbnailOf = pByteBuffer.getLong();
	}
	
	@Override
	public void writeBuffer( ByteBuffer pByteBuffer )
	{
		pByteBuffer.putLong(mId);
		mType.writeBuffer(pByteBuffer);
		pByteBuffer.putInt(mSize);
		mFilename.writeBuffer(pByteBuffer);
		// Converted only on output, so mDatetime itself is left in Unix form.
		pByteBuffer.putLong(VeldaLiaAppContext.convertTimeFromLinuxToWindows(mDatetime));
		pByteBuffer.putLong(mThumbnailOf);
	}
	
	@Override
	public int length()
	{
		// id (8) + size (4) + datetime (8) + thumbnailOf (8)
		return 12+16+mType.length()+mFilename.length();
	}

	@Override
	public void msgDump()
	{
		String vStr = "    - AttrMedia  : " + "       - Id                  : " + mId ;
		vStr += "       - Type                : " + mType.string();
		VeldaLiaLog.v(vStr);
		
		vStr = "       - Size                : " + mSize;
		vStr += "       - Filename            : " + mFilename.string();
		VeldaLiaLog.v(vStr);

		vStr = "       - DateTime            : " + mDatetime;
		vStr += "       - Thumbnail of        : " + mThumbnailOf;
		VeldaLiaLog.v(vStr);
	}
	
	/*********************************************************************
	 * Constructors / Destructors
	 *********************************************************************/
    public AttrMedia()
	{
    	
	}

}
