/*
 * Converts a marker record (id, kind, event code, linked begin-marker id and timestamp) to and
 * from a ByteBuffer, preceded by a one-byte object version. readBuffer checks that version byte
 * and decodes the remaining 21 bytes only for version 1, through readObjV1; writeBuffer always
 * emits the current version followed by the same field order. The timestamp is held in Unix form
 * in memory and converted from or to Windows time only at the buffer boundary, using
 * VeldaLiaAppContext. msgDump logs the fields, turning the type and event codes into names through
 * the two private label methods.
 */
package com.veldalia.gtwinterface.attrs;

import com.veldalia.utils.VeldaLiaAppContext;
import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;

/*
// The network structure :

Byte		 m_byObjVersion
uint32_t	 m_dwId
uint8_t		 m_byType;
uint32_t	 m_dwEventType;
uint32_t	 m_dwBeginMarkerId;
uint64_t	 m_EventDate.m_dwTime;		// In Windows time
------------------------
1+4+1+4+4+8 = 22	
*/

public class AttrMarker extends Attr
{
	/**
	 * Written at the start of every writeBuffer output, while readBuffer decodes only CS_OBJ_V1.
	 * Both are 1 now; raising this without adding a matching read branch would make readBuffer
	 * reject this class's own output.
	 */
	private static final byte  CS_OBJ_CURRENT_VER = 1;
	// Object version
	private static final byte CS_OBJ_V1 = 1;
	
	// enumeration (const) fields
	public static final int EVENT_UNDEFINED = 0;
	/**
	 * Event codes travel as 32-bit ints; codes 7 through 11 have no constant here.
	 */
	public static final int EVENT_CALL_UP = 1;
	public static final int EVENT_CALL_DOWN = 2;
	public static final int EVENT_VIDEO_START = 3;
	public static final int EVENT_VIDEO_END = 4;
	public static final int EVENT_IMMOBILITY_START = 5;
	public static final int EVENT_IMMOBILITY_END = 6;
	public static final int EVENT_PTT_START = 12;
	public static final int EVENT_PTT_END = 13;
	/**
	 * The BPM codes step by one for each 10 bpm: a below threshold t maps to 14 + (t-30)/10 and an
	 * over threshold maps to 32 + (t-30)/10, so BELOW_100 is 14+7=21 and OVER_100 is 32+7=39.
	 */
	public static final int EVENT_BPM_BELOW_30 = 14;
	public static final int EVENT_BPM_BELOW_40 = 15;
	public static final int EVENT_BPM_BELOW_50 = 16;
	public static final int EVENT_BPM_BELOW_60 = 17;
	public static final int EVENT_BPM_BELOW_70 = 18;
	public static final int EVENT_BPM_BELOW_80 = 19;
	public static final int EVENT_BPM_BELOW_90 = 20;
	public static final int EVENT_BPM_BELOW_100 = 21;
	public static final int EVENT_BPM_BELOW_110 = 22;
	public static final int EVENT_BPM_BELOW_120 = 23;
	public static final int EVENT_BPM_BELOW_130 = 24;
	public static final int EVENT_BPM_BELOW_140 = 25;
	public static final int EVENT_BPM_BELOW_150 = 26;
	public static final int EVENT_BPM_BELOW_160 = 27;
	public static final int EVENT_BPM_BELOW_170 = 28;
	public static final int EVENT_BPM_BELOW_180 = 29;
	public static final int EVENT_BPM_BELOW_190 = 30;
	public static final int EVENT_BPM_BELOW_200 = 31;
	public static final int EVENT_BPM_OVER_30 = 32;
	public static final int EVENT_BPM_OVER_40 = 33;
	public static final int EVENT_BPM_OVER_50 = 34;
	public static final int EVENT_BPM_OVER_60 = 35;
	public static final int EVENT_BPM_OVER_70 = 36;
	public static final int EVENT_BPM_OVER_80 = 37;
	public static final int EVENT_BPM_OVER_90 = 38;
	public static final int EVENT_BPM_OVER_100 = 39;
	public static final int EVENT_BPM_OVER_110 = 40;
	public static final int EVENT_BPM_OVER_120 = 41;
	public static final int EVENT_BPM_OVER_130 = 42;
	public static final int EVENT_BPM_OVER_140 = 43;
	public static final int EVENT_BPM_OVER_150 = 44;
	public static final int EVENT_BPM_OVER_160 = 45;
	public static final int EVENT_BPM_OVER_170 = 46;
	public static final int EVENT_BPM_OVER_180 = 47;
	public static final int EVENT_BPM_OVER_190 = 48;
	public static final int EVENT_BPM_OVER_200 = 49;
	
	/**
	 * The type is stored and sent as a single byte, unlike the event code.
	 */
	public static final byte TYPE_UNDEFINED = 0;
	public static final byte TYPE_STANDALONE = 1;
	public static final byte TYPE_BEGIN = 2;
	public static final byte TYPE_END = 3;
	
	// V1 fields.
	private int 	mId = 0;
	private byte    mType = TYPE_UNDEFINED;
	private int 	mEventType = EVENT_UNDEFINED;
	private int     mBeginMarkerId = 0;
	/**
	 * Holds Unix-form time; readObjV1 and writeBuffer are the only places that convert it.
	 */
	private long    mDateTime = 0;
	
	/*********************************************************************
	 * Methods to help the developpers
	 *********************************************************************/

	private String eventTypeLabel()
	{
		String vLabel;
		// Only seven codes have names here; video and BPM codes fall to the default, so
		// EVENT_BPM_BELOW_30 is shown as "Unknown(14)".
		switch (mEventType) 
		{
			case EVENT_UNDEFINED: vLabel = "EVENT_UNDEFINED"; break;
			case EVENT_CALL_UP: vLabel = "EVENT_CALL_UP"; break;
			case EVENT_CALL_DOWN: vLabel = "EVENT_CALL_DOWN"; break;
			case EVENT_PTT_START: vLabel = "EVENT_PTT_START"; break;
			case EVENT_PTT_END: vLabel = "EVENT_PTT_END"; break;
			case EVENT_IMMOBILITY_START: vLabel = "EVENT_IMMOBILITY_START"; break;
			case EVENT_IMMOBILITY_END: vLabel = "EVENT_IMMOBILITY_END"; break;

			default:  vLabel = "Unknown(" + Integer.toString(mEventType)+")"; break;
		}

		return vLabel;
	}

	private String typeLabel()
	{
		String vLabel;
		switch (mType) 
		{
			case TYPE_UNDEFINED: vLabel = "TYPE_UNDEFINED"; break;
			case TYPE_STANDALONE: vLabel = "TYPE_STANDALONE"; break;
			case TYPE_BEGIN: vLabel= "TYPE_BEGIN"; break;
			case TYPE_END: vLabel = "TYPE_END"; break;

			// mType is a signed byte, so a received 0xFF is shown as "Unknown(-1)".
			default:  vLabel = "Unknown(" + Integer.toString(mType)+")"; break;
		}

		return vLabel;
	}
	
	/*********************************************************************
	 * Methods inhereted from Attr
	 *********************************************************************/
	@Override
	public void readBuffer( ByteBuffer pByteBuffer )
	{
		byte vObjVersion = pByteBuffer.get();
		
		// On an unknown version only an error is logged: the other 21 bytes are not consumed and
		// every field keeps its previous value, so the next read from the buffer starts right
		// after the version byte.
		if (vObjVersion != CS_OBJ_V1)
			VeldaLiaLog.e("AttrMarker.readBuffer - object version unknown : " +vObjVersion);
		else
			readObjV1(pByteBuffer);
	}
	
	/**
	 * Expects the buffer positioned just past the version byte and consumes exactly 21 bytes, in
	 * the order writeBuffer puts them, using the buffer's own byte order.
	 */
	public void readObjV1( ByteBuffer pByteBuffer )
	{
		mId = pByteBuffer.getInt();
		mType = pByteBuffer.get();
		mEventType = pByteBuffer.getInt();
		mBeginMarkerId = pByteBuffer.getInt();
		mDateTime = VeldaLiaAppContext.convertTimeFromWindowsToLinux(pByteBuffer.getLong());
	}
	
	@Override
	public void writeBuffer( ByteBuffer pByteBuffer )
	{
		// Converted before any put, so the in-memory value stays in Unix form.
		long vDateTime = VeldaLiaAppContext.convertTimeFromLinuxToWindows(mDateTime);

		// This order must stay identical to readObjV1 and to the sum returned by length().
		pByteBuffer.put(CS_OBJ_CURRENT_VER);
		pByteBuffer.putInt(mId);
		pByteBuffer.put(mType);
		pByteBuffer.putInt(mEventType);
		pByteBuffer.putInt(mBeginMarkerId);
		pByteBuffer.putLong(vDateTime);
	}
	
	/**
	 * Fixed at 1+4+1+4+4+8 = 22, whatever the field values; it has to change together with
	 * writeBuffer.
	 */
	@Override
	public int length() { return 22; }
	
	@Override
	public void msgDump()
	{
		// Produces three log lines: header, id and type first, then the event, then begin id and
		// time.
		String vStr = "    - Marker  : ";
		vStr += "       - Id                  : ";
		vStr += mId;
		vStr += "       - Type                : ";
		vStr += typeLabel();
		VeldaLiaLog.v(vStr);
		
		vStr = "       - EventType           : ";
		vStr += eventTypeLabel();
		VeldaLiaLog.v(vStr);
		
		vStr = "       - BeginMarkerId       : ";
		vStr += mBeginMarkerId;
		vStr += "       - DateTime            : ";
		vStr += mDateTime;
		VeldaLiaLog.v(vStr);
		
	}

	/*********************************************************************
	 * Getters and setters methods
	 *********************************************************************/
	public byte type() { return mType;  };
	public int   id() { return mId;  };
	public int   beginMarkerId() { return mBeginMarkerId; };
	public long  dateTime() { return mDateTime; };
	public int   eventType() { return mEventType; };
		
	public void type(byte pVal) { mType = pVal; };
	public void id(int pVal) { mId = pVal; };
	public void beginMarkerId(int pVal) { mBeginMarkerId = pVal; };
	public void dateTime(long pVal) { mDateTime = pVal; };
	public void eventType(int pVal) { mEventType = pVal; };
	
	/*********************************************************************
	 * Constructors / Destructors
	 *********************************************************************/
    public AttrMarker()
	{
	}
	
    /**
     * All five fields are primitives, so the copy shares no state with the source.
     */
    public AttrMarker(AttrMarker pObj)
	{
    	mId = pObj.mId;
    	mType = pObj.mType;
		mEventType = pObj.mEventType;
		mBeginMarkerId = pObj.mBeginMarkerId;
		mDateTime = pObj.mDateTime;
	}
}
