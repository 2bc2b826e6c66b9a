/*
 * Holds one answer to a survey: an answer id, an anonymous user id, a user id, a timestamp, the
 * chosen item, a location and a comment. On the wire it is a version byte, three ints, a long
 * time, an item byte, then the AttrLocation and AttrWString encodings. VeldaLiaAppContext converts
 * the timestamp after each read and converts it back before each write. mAnswerReadByUser is kept
 * only in memory and is part of neither the encoding nor the length.
 */
package com.veldalia.gtwinterface.attrs;

import com.veldalia.utils.VeldaLiaAppContext;
import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;

public class AttrSurveyAnswer extends Attr
{
    private static final byte SURVEYANSWER_OBJ_V1        = 0x01;
    private AttrWString mAnswerComment;
    /**
     * Not a constant despite its name. readBuffer overwrites it with the received version byte and
     * writeBuffer writes it back, so re-writing an object repeats the version it was read with.
     */
    private byte        SURVEYANSWER_OBJ_CURRENT_VER =  SURVEYANSWER_OBJ_V1;
    private int  mAnswerId        = 0;
    private int  mAnonymousUserId = 0;
    private int  mUserId          = 0;
    private long mAnswerDateTime  = 0;
    private byte mAnswerItem      = 0;

    private AttrLocation          mAnswerLocation = new AttrLocation();
    private boolean               mAnswerReadByUser = false;

    /**
     * The comment starts as an empty string, while the location gets its own field initializer.
     */
    public AttrSurveyAnswer() {
        mAnswerComment = new AttrWString();
    }

    private void readObjV1(ByteBuffer buffer)
    {
        mAnswerId            = buffer.getInt();
        mAnonymousUserId     = buffer.getInt();
        mUserId              = buffer.getInt();
        mAnswerDateTime      = buffer.getLong();
        mAnswerItem          = buffer.get();

        // The raw long is converted straight after reading, so once readObjV1 returns
        // mAnswerDateTime holds the converted value, not the wire value.
        mAnswerDateTime = VeldaLiaAppContext.convertTimeFromWindowsToLinux(mAnswerDateTime);

        // Location and comment vary in length, so they come last, in the same order writeBuffer
        // writes them.
        mAnswerLocation.readBuffer(buffer);

        mAnswerComment.readBuffer(buffer);

    }

    public int anonymousUserId()
    {
        return mAnonymousUserId;
    }

    public AttrWString answerComment()
    {
        return mAnswerComment;
    }

    public long answerDateTime()
    {
        return mAnswerDateTime;
    }

    public int answerId()
    {
        return mAnswerId;
    }

    public byte answerItem()
    {
        return mAnswerItem;
    }

    public AttrLocation answerLocation()
    {
        return mAnswerLocation;
    }

    public boolean answerReadByUser()
    {
        return mAnswerReadByUser;
    }

    public int userId()
    {
        return mUserId;
    }


    public void anonymousUserId(int p)
    {
        mAnonymousUserId = p;
    }

    public void answerComment(AttrWString p)
    {
        mAnswerComment = p;
    }

    public void answerDateTime(long p)
    {
        mAnswerDateTime = p;
    }

    public void answerId(int p)
    {
        mAnswerId = p;
    }

    public void answerItem(byte p)
    {
        mAnswerItem = p;
    }

    public void answerLocation(AttrLocation p)
    {
        mAnswerLocation = p;
    }

    public void answerReadByUser(boolean p)
    {
        mAnswerReadByUser = p;
    }

    public void userId(int p)
    {
        mUserId = p;
    }


    @Override
    public int length()
    {
        // The fixed part is 1 + 4 + 4 + 4 + 8 + 1 = 22 bytes, and the location and comment add
        // their own sizes. For example, a comment "hi" adds 4 + 1 + 4 = 9.
        return 1 + 4 + 4 + 4 + 8 + 1 + mAnswerLocation.length() + mAnswerComment.length();
    }



    @Override
    public void msgDump()
    {

        VeldaLiaLog.v("    - CAttrSurveyAnswer :");
        VeldaLiaLog.v("      - Answer Id          : " + mAnswerId
                + "      - Anonymous User Id  : " + mAnonymousUserId
                + "      - User Id            : " + mUserId
                + "      - Answer DateTime    : " + mAnswerDateTime
                + "      - Answer Item        : " + mAnswerItem);
        VeldaLiaLog.v("      - Answer Location    :" );
        mAnswerLocation.msgDump();
        VeldaLiaLog.v("      - Answer Comment     : " + mAnswerComment.string());

    }


    @Override
    public void readBuffer(ByteBuffer buffer)
    {
        SURVEYANSWER_OBJ_CURRENT_VER = buffer.get();
        if (SURVEYANSWER_OBJ_CURRENT_VER == SURVEYANSWER_OBJ_V1)
            readObjV1(buffer);
        else
        {
            VeldaLiaLog.e("object version unknown : " + SURVEYANSWER_OBJ_CURRENT_VER);
        }
    }


    /**
     * Leaves out the location, comment and read flag, giving a short one-line form.
     */
    @Override
    public String toString() {
        return "AttrSurveyAnswer{" +
                "mAnswerId=" + mAnswerId +
                ", mAnonymousUserId=" + mAnonymousUserId +
                ", mUserId=" + mUserId +
                ", mAnswerDateTime=" + mAnswerDateTime +
                ", mAnswerItem=" + mAnswerItem +
                '}';
    }

    @Override
    public void writeBuffer(ByteBuffer buffer)
    {
        buffer.put(SURVEYANSWER_OBJ_CURRENT_VER); //1
        buffer.putInt(mAnswerId); //4
        buffer.putInt(mAnonymousUserId); //4
        buffer.putInt(mUserId); //4
        // Applies the reverse of the conversion done in readObjV1 before writing the long.
        buffer.putLong(VeldaLiaAppContext.convertTimeFromLinuxToWindows(mAnswerDateTime)); //8
        buffer.put(mAnswerItem); //1
        mAnswerLocation.writeBuffer(buffer);
        mAnswerComment.writeBuffer(buffer);

    }
}
