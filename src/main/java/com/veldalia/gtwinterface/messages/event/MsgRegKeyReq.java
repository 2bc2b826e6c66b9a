/*
 * Encodes a registration key report: a platform byte and a result byte, followed by the key string
 * as an AttrWString only when the result is success (0). length and writeBuffer apply the same
 * success test, so the reported size and the bytes written agree. dump follows the same test and
 * prints NA for the key otherwise. The setters fill the fields, and both bytes default to
 * undefined (3).
 */
package com.veldalia.gtwinterface.messages.event;

import attrtext.AttrTextAppender;

import com.veldalia.gtwinterface.MessageIds;
import com.veldalia.gtwinterface.attrs.AttrWString;
import com.veldalia.gtwinterface.messages.AbsMsgReq;
import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;

public class MsgRegKeyReq extends AbsMsgReq {
    /**
     * dump's switches compare against the same numbers as literals, so changing a value here needs
     * a matching change there.
     */
    public static final byte REGKEY_PLATFORM_IOS = 1;
    public static final byte REGKEY_PLATFORM_OTHER = 2;
    public static final byte REGKEY_PLATFORM_UNDEFINED = 3;
    public static final byte REGKEY_PLATORM_ANDROID = 0;
    public static final byte REGKEY_RESULT_FAILURE = 1;
    public static final byte REGKEY_RESULT_SUCCESS = 0;
    public static final byte REGKEY_RESULT_UNDEFINED = 3;
    public static final byte REGKEY_RESULT_UNSUPPORTED = 2;
    private AttrWString mRegKey = null;
    private byte mRegKeyPlatform = 3;
    private byte mRegKeyResult = 3;

    public MsgRegKeyReq() {
        this.serviceId = MessageIds.Service.SVC_EVENT_MNGT;
        this.messageId = MessageIds.Message.MSG_REGKEY_REQ;
        // Created in the constructor so regKey() and regKey(String) can delegate to it directly.
        this.mRegKey = new AttrWString();
    }

    public String regKey() {
        return this.mRegKey.string();
    }

    public byte regKeyPlatform() {
        return this.mRegKeyPlatform;
    }

    public byte regKeyResult() {
        return this.mRegKeyResult;
    }

    public void regKey(String str) {
        this.mRegKey.string(str);
    }

    public void regKeyPlatform(byte b) {
        this.mRegKeyPlatform = b;
    }

    public void regKeyResult(byte b) {
        this.mRegKeyResult = b;
    }

    public void dump() {
        VeldaLiaLog.v("    MsgRegKeyReq :");
        // Platform 3 (undefined) and any other unlisted byte fall to the default branch and are
        // logged as Unknown through e.
        switch (this.mRegKeyPlatform) {
            case (byte) 0:
                VeldaLiaLog.v("    - Platform     : Android");
                break;
            case (byte) 1:
                VeldaLiaLog.v("    - Platform     : iOS");
                break;
            case (byte) 2:
                VeldaLiaLog.v("    - Platform     : Other");
                break;
            default:
                VeldaLiaLog.e("    - Platform     : Unknown");
                break;
        }
        switch (this.mRegKeyResult) {
            case (byte) 0:
                VeldaLiaLog.v("    - Result       : Success");
                break;
            case (byte) 1:
                VeldaLiaLog.v("    - Result       : Failure");
                break;
            case (byte) 2:
                VeldaLiaLog.v("    - Result       : Unsupported Feature");
                break;
            default:
                VeldaLiaLog.e("    - Result       : Unknown");
                break;
        }
        if (this.mRegKeyResult == (byte) 0) {
            StringBuilder stringBuilder = new StringBuilder("    - RegKey       : ");
            AttrTextAppender.appendAndLog(this.mRegKey, stringBuilder);
        } else {
            VeldaLiaLog.v("    - RegKey       : NA");
        }
    }

    public int length() {
        // Two bytes for platform and result. A success result adds the key's own encoded length,
        // so result 1 gives 2, while success with a key of length L gives 2 + L.
        int i = 2;
        if (this.mRegKeyResult == (byte) 0) {
            i = 2 + this.mRegKey.length();
        }
        return i;
    }

    public void writeBuffer(ByteBuffer byteBuffer) {
        byteBuffer.put(this.mRegKeyPlatform);
        byteBuffer.put(this.mRegKeyResult);
        // The key is written only on success, matching length; a key set alongside any other
        // result is not sent.
        if (this.mRegKeyResult == (byte) 0) {
            this.mRegKey.writeBuffer(byteBuffer);
        }
    }
}
