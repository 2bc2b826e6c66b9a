/*
 * Wraps one image frame, made of a format code, width, height and raw bytes, in a versioned binary
 * record. writeBuffer emits version, format, width, height, byte count and then the bytes.
 * readBuffer dispatches on the version, and readObjV1 checks the declared byte count against what
 * remains in the buffer before copying.
 */
package com.veldalia.gtwinterface.attrs;

import com.veldalia.utils.VeldaLiaLog;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class AttrImageFrame extends Attr
{
	private static final byte AF_OBJ_V1 = 1;
	private static final byte AF_OBJ_CURRENT_VER = AF_OBJ_V1;


	public static final byte FORMAT_UNDEFINED	= 0;
	public static final byte FORMAT_JPEG		= 1;

	private byte	mFormat			= FORMAT_UNDEFINED;
	private int		mWidth			= 0;
	private int		mHeight			= 0;
	private byte[]	mImageFrame		= null;


	public AttrImageFrame()
	{
		super();
	}
	/**
	 * The image byte array is shared with the source, not copied.
	 */
	public AttrImageFrame(AttrImageFrame a) {
		super();
		format( a.mFormat() );
		width( a.mWidth() );
		height( a.mHeight() );
		imageFrame( a.mImageFrame() );
	}

	@Override
	public int length()
	{
		int iLength = 0;

		// Version (1), format (1), width (4), height (4) and the byte-count int (4) make 14 bytes;
		// a 1000-byte frame gives 1014.
		iLength += 1 + 1 + 4 + 4 + 4;
		if (null != mImageFrame) {
			iLength += mImageFrame.length;
		}
		return iLength;
	}


	@Override
	public void	msgDump()
	{
		VeldaLiaLog.v( "    - Image Frame  : " );
		switch ( mFormat ) {
			case (FORMAT_UNDEFINED):
				VeldaLiaLog.v(        "       - Format           : FORMAT_UNDEFINED");
				break;
			case (FORMAT_JPEG):
				VeldaLiaLog.v(        "       - Format           : FORMAT_JPEG");
				break;
			default:
				VeldaLiaLog.e(        "       - Format           : Unknown");
				break;
		}
		VeldaLiaLog.v( "       - Image Frame Width: " + mWidth );
		VeldaLiaLog.v( "       - Image Frame Height: " + mHeight );
		if (null != mImageFrame) {
			VeldaLiaLog.v( "       - Image Frame Len : " + mImageFrame.length );
		} else {
			VeldaLiaLog.v(    "       - Image Frame Len : " + 0 );
		}
	}


	@Override
	public void	writeBuffer(ByteBuffer buff)
	{
		buff.put( AF_OBJ_V1 );

		buff.put( mFormat );
		buff.putInt( mWidth );
		buff.putInt( mHeight );
		// A null frame is written as count 0, the same as an empty array, so both read back
		// without assigning a new array.
		if (null != mImageFrame) {
			buff.putInt( mImageFrame.length );
			if (0 != mImageFrame.length) {
				buff.put( mImageFrame );
			}
		} else {
			buff.putInt( 0 );
		}
	}

	@Override
	public void readBuffer(ByteBuffer buff)
	{
		// The version byte is widened to int before the switch.
		int aff = buff.get();

		switch ( aff ) {
			case ( AF_OBJ_V1 ):
				readObjV1( buff );
				break;
			default:
				VeldaLiaLog.e( "AttrImageFrame.readBuffer - object version unknown : " + aff );
				break;
		}
	}


	public void readObjV1(ByteBuffer buff) {
		mFormat = buff.get();
		mWidth = buff.getInt();
		mHeight = buff.getInt();

		final int len = buff.getInt();
		// A negative count or one larger than the remaining bytes throws before any array is
		// allocated; for example, count 500 with 200 bytes left throws.
		if (len < 0 || len > buff.remaining()) {
			throw new BufferUnderflowException();
		}
		// A zero count leaves mImageFrame untouched: null on a fresh object, or the previous array
		// otherwise.
		if (0 != len) {
			mImageFrame = new byte[ len ];
			buff.get( mImageFrame );
		}
	}


	public void format(byte b) { mFormat = b; }
	public void width(int n) { mWidth = n; }
	public void height(int n) { mHeight = n; }
	public void imageFrame(byte[] a) { mImageFrame = a; }

	public byte mFormat() { return mFormat; }
	public int mWidth() { return mWidth; }
	public int mHeight() { return mHeight; }
	public byte[] mImageFrame() { return mImageFrame; }


}
