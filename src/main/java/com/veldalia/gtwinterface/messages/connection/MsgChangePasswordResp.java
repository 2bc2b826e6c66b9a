/*
 * Decodes the connection service's reply to a password change: an object-id attribute for the user
 * followed by one result byte. readBuffer() reads them in that order, length() gives the size of
 * the same layout, and dump() logs the result by matching it against the result-code constants.
 * The user id attribute is created in the constructor and can be replaced through
 * userId(AttrObjectId).
 */
package com.veldalia.gtwinterface.messages.connection;

import com.veldalia.gtwinterface.Id;
import com.veldalia.gtwinterface.attrs.AttrObjectId;
import com.veldalia.gtwinterface.messages.AbsMsgResp;
import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;

public class MsgChangePasswordResp extends AbsMsgResp {

    // For debug
    private final static String LOGTAG = "MsgChangePasswordResp";

    // ---------------------------------------------------------------------------------------------------- Constants //
    // Password change success
    public static final byte    CHPASSWD_RESULT_SUCCESS             =   0;
    
    // Unknown user
    public static final byte    CHPASSWD_RESULT_UNKNOWNUSER         =   1;
    
    // Bad password
    public static final byte    CHPASSWD_RESULT_BADPASSWD           =   2;
    
    // Database error
    public static final byte    CHPASSWD_RESULT_DBERROR             =   4;
    

    // --------------------------------------------------------------------------------- //
    // ---------------------------------------------------------------------- Attributes //
    // User Id
    private AttrObjectId    mUserId;

    // Result
    private byte            mResult;

    // --------------------------------------------------------------------------------- //
    // ----------------------------------------------------------------- Public Methods  //

    public MsgChangePasswordResp() {

        // Init Default Values
        mUserId     =   new AttrObjectId();
        // Zero equals CHPASSWD_RESULT_SUCCESS, so a response that was never read reports success.
        mResult     =   0;

        messageId           =   Id.Message.MSG_CHPASSWD_RESP;
        serviceId           =   Id.Service.SVC_CONNECTION;
    }
  
    public void dump() {

        VeldaLiaLog.v(LOGTAG, "    MsgChangePasswordResp  :");
        VeldaLiaLog.v(LOGTAG, "    - UserId                : " + mUserId.objectDbId());
        // mResult and the constants are both bytes, so each case matches the raw wire value. A
        // value such as 3 ends in the default branch and is logged at error level.
        switch (mResult) {

            case CHPASSWD_RESULT_SUCCESS:
                VeldaLiaLog.v(LOGTAG, "    - Result          : Success");
                break;

            case CHPASSWD_RESULT_UNKNOWNUSER:
                VeldaLiaLog.v(LOGTAG, "    - Result          : Rejected - Unknown user");
                break;

            case CHPASSWD_RESULT_BADPASSWD:
                VeldaLiaLog.v(LOGTAG, "    - Result          : Rejected - Wrong password");
                break;

            case CHPASSWD_RESULT_DBERROR:
                VeldaLiaLog.v(LOGTAG, "    - Result          : Rejected - Database error");
                break;

            default:
                VeldaLiaLog.e(LOGTAG, "    - Result          : Unknown");
                break;
        }
    }

    /**
     * The size is the attribute's own length plus 1 for the result byte.
     */
    public int length() {

        int ret = 0;

        // Compute mUserId
        ret += mUserId.length();

        // Compute mResult - BYTE
        ret += 1;

        return ret;
    }

    public boolean readBuffer(ByteBuffer buf) {

        // Read the User Id
        mUserId.readBuffer(buf);

        // Read the Result
        mResult = buf.get();

        // Always returns true, because a short buffer makes get throw rather than return false.
        return true;
    }


    public byte result() {
        return mResult;
    }

    public AttrObjectId userId() {
        return mUserId;
    }

    public void result(byte result) {
        mResult =   result;
    }

    public void userId(AttrObjectId userId) {
        mUserId =   userId;
    }
}
