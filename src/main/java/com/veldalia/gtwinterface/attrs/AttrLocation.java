/*
 * Serialises an Android Location, plus an optional address string, with a version byte. Both
 * versions carry a provider code, latitude, longitude, accuracy and speed. Version 2 appends the
 * address, and length(), msgDump() and writeBuffer() include it only when the version is 2 or
 * higher.
 */
package com.veldalia.gtwinterface.attrs;

import android.location.Location;

import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;

public class AttrLocation extends Attr
{
	private static final byte LOC_OBJ_V1 = 1;
	private static final byte LOC_OBJ_V2 = 2;

	public static final byte LOCPROVIDER_NOLOC		= 1;
	public static final byte LOCPROVIDER_CELLID		= 2;
	public static final byte LOCPROVIDER_GPS		= 3;

	/**
	 * The provider name "No Loc" is what a location without a recognised provider gets after a
	 * read.
	 */
	private Location mLoc = new Location( "No Loc" );
	private AttrWString mAddress = new AttrWString();
	private byte mLocationObjVersion = LOC_OBJ_V1;

	public AttrLocation()
	{
		super();
	}
	/**
	 * Location.set copies the values into this object's own Location instead of sharing the
	 * source's instance.
	 */
	public AttrLocation(AttrLocation attrLocation) {
		mLoc.set(attrLocation.mLoc);
		mLocationObjVersion = attrLocation.mLocationObjVersion;
		mAddress.set(attrLocation.mAddress);
	}

	@Override
	public int length()
	{
		// Version (1), provider code (1), two doubles (16) and two floats (8) make 26 bytes for
		// V1; V2 adds the address length.
		int iLength = 1 + 1
					 	+ 8 + 8 + 4 + 4;
		if (mLocationObjVersion >= LOC_OBJ_V2) {
			iLength += mAddress.length();
		}
		return iLength;
	}


	@Override
	public void	msgDump()
	{
		VeldaLiaLog.v( "    - Location  : " );
		VeldaLiaLog.v( "       - Location provider   : " + mLoc.getProvider() );
		VeldaLiaLog.v( "       - Location Latitude   : " + mLoc.getLatitude() );
		VeldaLiaLog.v( "       - Location Longitude  : " + mLoc.getLongitude() );
		VeldaLiaLog.v( "       - Location Accuracy   : " + mLoc.getAccuracy() + " meters");
		VeldaLiaLog.v( "       - Location Speed      : " + mLoc.getSpeed() + " meters/second");
		if (mLocationObjVersion >= LOC_OBJ_V2) {
			VeldaLiaLog.v( "       - Location Address      : ");
			mAddress.msgDump();
		}
	}


	@Override
	public void	writeBuffer(ByteBuffer buff)
	{
		buff.put( mLocationObjVersion );

		// The provider match is exact and case-sensitive against "GPS" and "CellId"; any other
		// name is written as NOLOC, and the coordinates are still written after it.
		if ( 0 == mLoc.getProvider().compareTo( "GPS" ) )
		{
			buff.put( LOCPROVIDER_GPS );
		}
		else if ( 0 == mLoc.getProvider().compareTo( "CellId" ) )
		{
			buff.put( LOCPROVIDER_CELLID );
		}
		else
		{
			buff.put( LOCPROVIDER_NOLOC );
		}

		buff.putDouble( mLoc.getLatitude() );
		buff.putDouble( mLoc.getLongitude() );
		buff.putFloat( mLoc.getAccuracy() );
		buff.putFloat( mLoc.getSpeed() );
		if (mLocationObjVersion >= LOC_OBJ_V2) {
			mAddress.writeBuffer(buff);
		}
	}


	@Override
	public void readBuffer(ByteBuffer buff)
	{
		// The stored version is also what length() and writeBuffer() use later. An unknown version
		// is logged, and nothing after that byte is read.
		mLocationObjVersion = buff.get();

		switch ( mLocationObjVersion )
		{
			case ( LOC_OBJ_V1 ):
				readObjV1( buff );
				break;
			case ( LOC_OBJ_V2 ):
				readObjV2( buff );
				break;
			default :
				VeldaLiaLog.e( "AttrLocation.readBuffer - object version unknown : " + mLocationObjVersion );
				break;
		}


	}


	public void readObjV1(ByteBuffer buff) {
		// Any provider code other than CELLID or GPS becomes "No Loc", matching what writeBuffer
		// emits for unrecognised providers.
		byte locprov = buff.get();
		switch ( locprov )
		{
			case ( LOCPROVIDER_CELLID ):
				mLoc.setProvider( "CellId" );
				break;
			case ( LOCPROVIDER_GPS ):
				mLoc.setProvider( "GPS" );
				break;
			default:
				mLoc.setProvider( "No Loc" );
				break;
		};

		mLoc.setLatitude( buff.getDouble() );
		mLoc.setLongitude( buff.getDouble() );
		mLoc.setAccuracy( buff.getFloat() );
		mLoc.setSpeed( buff.getFloat() );

	}


	public void readObjV2(ByteBuffer buff) {
		// The V2 layout is exactly the V1 fields followed by the address.
		readObjV1(buff);
		mAddress.readBuffer(buff);
	}


	public Location getLocation()
	{
		// Returns the live internal Location, so changes to it affect later writes.
		return mLoc;
	}

	public void setLocation( Location loc )
	{
		// Copies the values of loc into the existing internal Location rather than keeping a
		// reference to loc.
		mLoc.set( loc );
	}

}
