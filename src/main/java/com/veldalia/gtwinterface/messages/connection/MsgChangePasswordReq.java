/*
 * Builds a connection-service request to change a user's password, carrying the user id and the
 * old and new passwords as wide-string attributes. Callers set the three values, size the buffer
 * with length(), then call writeBuffer(), which writes a 4-byte user id followed by the old
 * password and then the new one, each in its attribute's own encoding.
 */
package com.veldalia.gtwinterface.messages.connection;

import com.veldalia.gtwinterface.Id;
import com.veldalia.gtwinterface.attrs.AttrWString;
import com.veldalia.gtwinterface.messages.AbsMsgReq;
import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;

public class MsgChangePasswordReq extends AbsMsgReq {

    // For debug
    private final static String LOGTAG = "MsgChangePasswordReq";

    // --------------------------------------------------------------------------------- //
    // ---------------------------------------------------------------------- Attributes //
    // User Id
    private int             mUserId;

    // Old Password
    private AttrWString     mOldPassword;

    // New Password
    private AttrWString     mNewPassword;

    // --------------------------------------------------------------------------------- //
    // ----------------------------------------------------------------- Public Methods  //

    public MsgChangePasswordReq() {
        
        // Init default values
        mUserId             =   0;
        // Both password attributes exist from construction, so the string getters and setters,
        // length and writeBuffer can call into them at once.
        mOldPassword        =   new AttrWString();
        mNewPassword        =   new AttrWString();
        serviceId           =   Id.Service.SVC_CONNECTION;
        messageId           =   Id.Message.MSG_CHPASSWD_REQ;
    }
    
    public void dump() {

        VeldaLiaLog.v(LOGTAG, "    MsgChangePasswordReq");
        VeldaLiaLog.v(LOGTAG, "    - UserId               : " + mUserId);
        // Passwords are printed as a fixed mask, so the log output never holds them.
        VeldaLiaLog.v(LOGTAG, "    - OldPassword          : XXX");
        VeldaLiaLog.v(LOGTAG, "    - NewPassword          : XXX");
    }

    /**
     * Sums the fields in the same order writeBuffer emits them: 4 bytes for the user id, then each
     * password attribute's own length.
     */
    public int length() {

        int ret = 0;

        // INT             mUserId
        ret += 4;

        // AttrWString     mOldPassword
        ret += mOldPassword.length();

        // AttrWString     mNewPassword
        ret += mNewPassword.length();

        return ret;
    }

    public String newPassword() {
        return mNewPassword.string();
    }

    public String oldPassword() {
        return mOldPassword.string();
    }

    public int userId() {
        return mUserId;
    }

    public boolean writeBuffer(ByteBuffer buf) {

        // Write User Id
        buf.putInt(mUserId);

        // Write Old Password
        mOldPassword.writeBuffer(buf);

        // Write New Password
        mNewPassword.writeBuffer(buf);

        // Always returns true, because a buffer with fewer than length() bytes left makes the put
        // calls throw instead.
        return true;
    }

    public void newPassword(String password) {
        mNewPassword.string(password);
    }

    public void oldPassword(String password) {
        mOldPassword.string(password);
    }

    public void userId(int userId) {
        mUserId =   userId;
    }
}
