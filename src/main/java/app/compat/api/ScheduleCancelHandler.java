/*
 * One stateless object serving several callback interfaces. Method a hands a schedule-cancel
 * response and its Long to ScheduledAlertManager. Method b reads JSON through f6.b_2.b. Method e
 * describes a descriptor write.
 */
package app.compat.api;

import android.util.JsonReader;

import com.google.android.material.textfield.TextInputLayout;
import com.veldalia.gtwinterface.messages.sos.MsgSOSScheduleCancelResp;
import com.veldalia.sostriggermgr.scheduled.ScheduledAlertManager;

import java.io.IOException;

import no.nordicsemi.android.ble.BleManagerHandler;

public final class ScheduleCancelHandler implements TextInputLayout.f_2, f6.b_2.a_2, Eb.b_2, BleManagerHandler.e_2 {
    public ScheduleCancelHandler() {
    }

    /**
     * Throws ClassCastException for any non-null value, and returns normally only for null.
     */
    public static void requireNull(Object value) {
        if (!(value == null)) {
            throw new ClassCastException();
        }
    }

    @Override
    public Object a(Object p1, Object p2) {
        // Both arguments are cast first, so wrong types throw ClassCastException before the
        // manager is called.
        return ScheduledAlertManager.passCancelScheduleResponse((MsgSOSScheduleCancelResp) p1, (Long) p2);
    }

    @Override
    public Object b(JsonReader reader) throws IOException {
        return f6.b_2.b(reader);
    }

    @Override
    public String e() {
        return "gatt.writeDescriptor(" + no.nordicsemi.android.ble.b_2.f + ", value=0x01-00)";
    }
}
