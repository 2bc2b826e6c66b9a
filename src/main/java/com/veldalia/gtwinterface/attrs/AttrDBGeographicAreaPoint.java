/*
 * Encodes one numbered latitude/longitude pair as a fixed 20-byte record: an int point number
 * followed by two doubles, read and written in that order. The area record uses the setters to
 * build its placeholder and places each decoded point by its point number.
 */
package com.veldalia.gtwinterface.attrs;

import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;

public class AttrDBGeographicAreaPoint extends AttrDB
{
    private int                        mPointNum             = 0;
    private double                     mLat                  = 0;
    private double                     mLong                 = 0;

    public double lat()
    {
        return mLat;
    }

    @Override
    public int length()
    {
        // The size is a constant 20 bytes whatever the field values. The area record relies on
        // this both to size its point run and to check a point count against the remaining bytes.
        int len = 4 +                                                   // mPointNum
                        8 +                                             // double : latitude
                        8 ;                                             // double : longitude
        return len;
    }

    public double lon()
    {
        return mLong;
    }

    @Override
    public void msgDump()
    {
        VeldaLiaLog.v("      - AreaPoint  : ");
        VeldaLiaLog.v("        - Point Number          : " + mPointNum);
        VeldaLiaLog.v("        - Latitude     : " + mLat);
        VeldaLiaLog.v("        - Longitude     : " + mLong);

    }

    public int pointNum()
    {
        return mPointNum;
    }

    @Override
    public void readBuffer(ByteBuffer bb)
    {
        // The order must match writeBuffer: the int first, then latitude, then longitude.
        mPointNum = bb.getInt();
        mLat = bb.getDouble();
        mLong = bb.getDouble();
    }

    @Override
    public void writeBuffer(ByteBuffer bb)
    {
        bb.putInt(mPointNum);
        bb.putDouble(mLat);
        bb.putDouble(mLong);
    }

    public void lat(double lat)
    {
        this.mLat = lat;
    }

    public void lon(double lon)
    {
        this.mLong = lon;
    }

    public void pointNum(int pointnum)
    {
        this.mPointNum = pointnum;
    }
}
