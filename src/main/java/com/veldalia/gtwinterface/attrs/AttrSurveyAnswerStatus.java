/*
 * Reports how many answers one survey item received, as a version byte followed by the item and
 * the count as two ints, nine bytes in all. readBuffer overwrites the version field with the byte
 * it reads, and writeBuffer writes that field back.
 */
package com.veldalia.gtwinterface.attrs;

import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;

public class AttrSurveyAnswerStatus  extends Attr
{
    private static final byte SURVEY_ANSWER_STATUS_OBJ_V1        = 0x01;
    private int mAnswerCount;
    private int mAnswerItem;
    private byte SURVEY_ANSWER_STATUS_OBJ_CURRENT_VER =  SURVEY_ANSWER_STATUS_OBJ_V1;

    private void readObjV1(ByteBuffer buffer)
    {
        // The item comes before the count on the wire, the same order writeBuffer uses.
        mAnswerItem = buffer.getInt();
        mAnswerCount = buffer.getInt();
    }


    @Override
    public int length()
    {
        return 1 + 4 + 4;
    }


    @Override
    public void msgDump()
    {
        VeldaLiaLog.v("      - CAttrSurveyAnswerStatus :");
        VeldaLiaLog.v("        - Answer item     : " + mAnswerItem
                + "        - Answer count    : " + mAnswerCount);

    }


    @Override
    public void readBuffer(ByteBuffer buffer)
    {
        SURVEY_ANSWER_STATUS_OBJ_CURRENT_VER = buffer.get();
        if (SURVEY_ANSWER_STATUS_OBJ_CURRENT_VER == SURVEY_ANSWER_STATUS_OBJ_V1)
            readObjV1(buffer);
        else
        {
            VeldaLiaLog.e("object version unknown : " + SURVEY_ANSWER_STATUS_OBJ_CURRENT_VER);
        }
    }


    @Override
    public void writeBuffer(ByteBuffer buffer)
    {
        buffer.put(SURVEY_ANSWER_STATUS_OBJ_CURRENT_VER);
        buffer.putInt(mAnswerItem);
        buffer.putInt(mAnswerCount);

    }
}
