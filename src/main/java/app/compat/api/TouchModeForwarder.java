/*
 * Publishes touch mode changes into the owner's C0_3 state by setting a new w0.a_2 on its b
 * holder.
 */
package app.compat.api;

import android.view.ViewTreeObserver;

import F0.r_2;

public final class TouchModeForwarder implements ViewTreeObserver.OnTouchModeChangeListener {
    public final r_2 owner;

    public TouchModeForwarder(r_2 owner) {
        this.owner = owner;
    }

    @Override
    public final void onTouchModeChanged(boolean isInTouchMode) {
        w0.c_2 touchModeState = owner.C0_3;
        // For example, entering touch mode stores w0.a_2(1), and leaving it stores w0.a_2(2).
        int i = isInTouchMode ? 1 : 2;
        w0.a_2 value = new w0.a_2(i);
        touchModeState.b.setValue(value);
    }
}
