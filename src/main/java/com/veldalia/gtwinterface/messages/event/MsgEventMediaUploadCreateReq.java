/*
 * Builds the request that opens a media upload, describing the media by size, media type,
 * checksum, file name and a thumbnailOf id. writeBuffer writes the size as an int, the three
 * strings through AttrString's own encoding and thumbnailOf as a long. length sums the same parts,
 * so both depend on how AttrString sizes and writes a string. Strings that are never set go out as
 * empty AttrString values, and the type defaults to MEDIA_TYPE_UNKNOWN.
 */
package com.veldalia.gtwinterface.messages.event;

import logtext.LogTextBuilder;

import app.serialization.AppendHelper;

import logging.LongValueLogger;

import com.veldalia.gtwinterface.MessageIds;
import com.veldalia.gtwinterface.attrs.AttrString;
import com.veldalia.gtwinterface.messages.AbsMsgReq;
import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;

// Message MsgEventMediaUploadCreateReq

public class MsgEventMediaUploadCreateReq extends AbsMsgReq
{
    /**
     * MEDIA_TYPE_UNKNOWN is the default type and MEDIA_TYPE_IMAGE_JPEG the only other named one;
     * mediaType accepts any string.
     */
    public static final String MEDIA_TYPE_UNKNOWN = "";
    public static final String MEDIA_TYPE_IMAGE_JPEG = "image/jpeg";

    private int         mMediaSize;
    private AttrString  mMediaType;
    private AttrString  mChecksum;
    private AttrString  mFilename;
    private long        mThumbnailOf;


    // Construction
    //

    public MsgEventMediaUploadCreateReq()
    {
        super();

        serviceId   = MessageIds.Service.SVC_EVENT_MNGT;
        messageId   = MessageIds.Message.MSG_EVENT_MEDIA_UPLOAD_CREATE_REQ;

        mMediaSize = 0;
        mMediaType = new AttrString(MEDIA_TYPE_UNKNOWN);
        mChecksum  = new AttrString();
        mFilename  = new AttrString();

        mThumbnailOf = 0;
    }

    // Setters
    //

    public void mediaSize(int mediaSize)
    {
        mMediaSize = mediaSize;
    }

    /**
     * Each string setter replaces the AttrString rather than changing it, so the new text is what
     * length and writeBuffer see next.
     */
    public void mediaType(String mediaType)
    {
        mMediaType = new AttrString(mediaType);
    }


    public void checksum(String checksum)
    {
        mChecksum = new AttrString(checksum);
    }


    public void filename(String filename)
    {
        mFilename = new AttrString(filename);
    }

    public void thumbnailOf(long thumbnailOf)
    {
        mThumbnailOf = thumbnailOf;
    }

// Transmission
    //

    @Override
    public void writeBuffer(ByteBuffer msg)
    {
        msg.putInt((int) (mMediaSize));

        // The strings are written in type, checksum, filename order, between the size and
        // thumbnailOf.
        mMediaType.writeBuffer(msg);
        mChecksum.writeBuffer(msg);
        mFilename.writeBuffer(msg);

        msg.putLong((long) (mThumbnailOf));
    }

    @Override
    public int length()
    {
        // Fixed 12 bytes for the int and the long, plus each string's encoded size as AttrString
        // reports it.
        return /* sizeof(int) */ 4 + mMediaType.length() + mChecksum.length() +
               mFilename.length() + /* sizeof(long) */ 8;
    }


    // Debug Methods
    //

    @Override
    public void dump()
    {
        VeldaLiaLog.v(
                AppendHelper.appendInt(
                        LogTextBuilder.begin("    MsgEventMediaUploadCreateReq  :", "    - Media Size      : ")
                , mMediaSize, "    - Media Type      : ").append(mMediaType.string()).toString());

        VeldaLiaLog.v("    - Checksum        : " + mChecksum.string());
        VeldaLiaLog.v("    - Filename        : " + mFilename.string());

        LongValueLogger.dump(
                new StringBuilder("    - Thumbnail of    : ")
                , mThumbnailOf);
    }
}
