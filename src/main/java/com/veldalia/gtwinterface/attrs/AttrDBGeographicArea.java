/*
 * Reads and writes one geographic area record from a ByteBuffer. The record holds three wide
 * strings and a community id, then a center point, a radius and a counted run of boundary points,
 * each decoded by AttrDBGeographicAreaPoint. readBuffer, writeBuffer and length must keep the same
 * field order, because length predicts exactly how many bytes writeBuffer emits. The point count
 * read from the buffer, not the list size, drives length, msgDump and writeBuffer, so the list
 * must hold at least that many entries before those are called.
 */
package com.veldalia.gtwinterface.attrs;

import android.location.Location;

import com.veldalia.utils.VeldaLiaLog;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class AttrDBGeographicArea extends AttrDB
{
    private AttrWString                mName                 = new AttrWString();
    private int                        mCommunityId          = 0;
    private AttrWString                mDisplayName          = new AttrWString();
    private AttrWString                mDescription          = new AttrWString();
    private double                     mCenterLat            = 0;
    private double                     mCenterLong           = 0;
    private float                      mRadius               = 0f;

    private int                        mPointNumber          = 0;
    /**
     * Points are stored at the index given by their own pointNum, not in the order they were read
     * (see readBuffer).
     */
    private List<AttrDBGeographicAreaPoint>  mGeographicAreaPoints = new ArrayList<>();
    private List<Location>             mGeographicLocations  = new ArrayList<>();

    public double centerLat()
    {
        return mCenterLat;
    }

    public double centerLong()
    {
        return mCenterLong;
    }

    public int communityId()
    {
        return mCommunityId;
    }

    public AttrWString description()
    {
        return mDescription;
    }

    public AttrWString displayName()
    {
        return mDisplayName;
    }

    public List<AttrDBGeographicAreaPoint> geographicAreaPoints()
    {
        return mGeographicAreaPoints;
    }

    /**
     * The fixed part is 4+8+8+4+4 = 28 bytes plus the three strings, and each point adds 20 bytes.
     * For example, 3 points with strings of sizes a, b and c take a+b+c+88 bytes.
     */
    @Override
    public int length()
    {
        AttrDBGeographicAreaPoint point = new AttrDBGeographicAreaPoint();
        int len = mName.length() +
                        4 +                                             // communityId
                        mDisplayName.length() +
                        mDescription.length() +
                        8 +                                             // double : latitude
                        8 +                                             // double : longitude
                        4 +                                             // float : radius
                        4 +                                             // int : point count
                        mPointNumber * point.length();  // points
        return len;
    }

    @Override
    public void msgDump()
    {
        VeldaLiaLog.v("      - Area  : ");
        VeldaLiaLog.v("        - Name          : ");
        mName.msgDump();
        VeldaLiaLog.v("        - Community Id     : " + mCommunityId);
        VeldaLiaLog.v("        - Display Name     : ");
        mDisplayName.msgDump();
        VeldaLiaLog.v("        - Description          : ");
        mDescription.msgDump();
        VeldaLiaLog.v("        - Center Latitude     : " + mCenterLat);
        VeldaLiaLog.v("        - Center Longitude     : " + mCenterLong);
        VeldaLiaLog.v("        - Center Radius         : " + mRadius);
        VeldaLiaLog.v("        - Number Of Points     : " + mPointNumber);
        VeldaLiaLog.v("        - Points:     : ");
        for (int i = 0; i < mPointNumber; i++)
        {
            geographicAreaPoints().get(i).msgDump();
        }
    }

    public AttrWString name()
    {
        return mName;
    }

    public int pointNumber()
    {
        return mPointNumber;
    }

    public float radius()
    {
        return mRadius;
    }


    @Override
    public void readBuffer(ByteBuffer bb)
    {
        mName.readBuffer(bb);
        mCommunityId = bb.getInt();
        mDisplayName.readBuffer(bb);
        mDescription.readBuffer(bb);
        mCenterLat = bb.getDouble();
        mCenterLong = bb.getDouble();
        mRadius = bb.getFloat();
        mPointNumber = bb.getInt();

        // Fill the list with placeholders so points can be stored at their own index
        AttrDBGeographicAreaPoint point = new AttrDBGeographicAreaPoint();
        // Rejects a negative count, or one larger than the remaining bytes could hold at 20 bytes
        // per point, before any list is built. For example, with 50 bytes left at most 2 points
        // pass, and a count of 3 throws BufferUnderflowException.
        if (mPointNumber < 0 || mPointNumber > bb.remaining() / point.length())
        {
            throw new BufferUnderflowException();
        }
        // Every slot added below refers to this one placeholder instance, so any slot that no read
        // point fills still shares it.
        point.pointNum(1);
        point.lat(0);
        point.lon(0);
        for(int i = 0; i < mPointNumber; i++)
        {
            geographicAreaPoints().add(point);
        }

        // Each point lands at the index given by its own pointNum. A pointNum outside 0..count-1
        // is still read, which keeps the buffer position aligned, but is then dropped, and a
        // repeated pointNum overwrites the earlier point. With count 3 and pointNums 2, 0, 1, the
        // list ends up ordered 0, 1, 2.
        for(int i = 0; i < mPointNumber; i++)
        {
            // A fresh object is made for each point so that filled slots do not alias each other
            // or the placeholder.
            point = new AttrDBGeographicAreaPoint();
            point.readBuffer(bb);
            int index = point.pointNum();
            if (index >= 0 && index < geographicAreaPoints().size())
            {
                geographicAreaPoints().set(index, point);
            }
        }
    }

    @Override
    public void writeBuffer(ByteBuffer bb)
    {
        mName.writeBuffer(bb);
        bb.putInt(mCommunityId);
        mDisplayName.writeBuffer(bb);
        mDescription.writeBuffer(bb);
        bb.putDouble(mCenterLat);
        bb.putDouble(mCenterLong);
        bb.putFloat(mRadius);
        bb.putInt(mPointNumber);

        // Points go out in list order, each with its stored pointNum, so a list placed by pointNum
        // reads back into the same positions.
        for(int i = 0; i < mPointNumber; i++)
        {
            geographicAreaPoints().get(i).writeBuffer(bb);
        }
    }
}
