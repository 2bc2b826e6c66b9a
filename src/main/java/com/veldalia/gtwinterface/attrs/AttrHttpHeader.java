/*
 * Carries one HTTP header as a name/value pair of AttrWString. It is serialised as a version byte
 * followed by the name and the value. The version read from a buffer is kept and reused as the
 * version that is written.
 */
package com.veldalia.gtwinterface.attrs;

import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;

public class AttrHttpHeader extends Attr {
    private static final byte HTTPHEADER_OBJ_V1 = 1;
    private AttrWString mName;
    private AttrWString mValue;
    /**
     * Instance field rather than a constant; it starts at V1 and readBuffer overwrites it with
     * whatever version it reads.
     */
    private byte HTTPHEADER_OBJ_CURRENT_VER = HTTPHEADER_OBJ_V1;

    public AttrHttpHeader() {
        super();
        mName = new AttrWString();
        mValue = new AttrWString();
    }

    @Override
    public int length() {
        // One version byte plus the encoded name and value.
        return 1 + mName.length() + mValue.length();
    }

    @Override
    public void writeBuffer(ByteBuffer buff) {
        buff.put(HTTPHEADER_OBJ_CURRENT_VER);
        mName.writeBuffer(buff);
        mValue.writeBuffer(buff);

    }

    @Override
    public void readBuffer(ByteBuffer buff) {
        byte version = buff.get();
        // The assignment inside the switch stores the incoming version. After an unknown version,
        // name and value are left unread, yet a later writeBuffer emits that same version byte.
        switch (HTTPHEADER_OBJ_CURRENT_VER = version) {
            case HTTPHEADER_OBJ_V1:
                readObjV1(buff);
                break;
            default:
                VeldaLiaLog.e("object version unknown : " + HTTPHEADER_OBJ_CURRENT_VER);
                break;
        }
    }

    private void readObjV1(ByteBuffer buff) {
        mName.readBuffer(buff);
        mValue.readBuffer(buff);
    }

    @Override
    public void msgDump() {
        VeldaLiaLog.v("    - CAttrHttpHeader :");
        VeldaLiaLog.v("      - Name     : ");
        mName.msgDump();
        VeldaLiaLog.v("      - value    : ");
        mValue.msgDump();
    }

    @Override
    public String toString() {
        // Prints the plain strings rather than the msgDump form.
        return "AttrHttpHeader{" +
                "mName=" + mName.string() +
                ", mValue=" + mValue.string() +
                '}';
    }

    public AttrWString name() {
        return mName;
    }

    public void name(AttrWString n) {
        mName = n;
    }

    public AttrWString value() {
        return mValue;
    }

    public void value(AttrWString v) {
        mValue = v;
    }
}
