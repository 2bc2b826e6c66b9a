/*
 * Forwards every global layout pass of a view tree to the owner by calling its N method, with no
 * arguments.
 */
package app.compat.api;

import android.view.ViewTreeObserver;

import F0.r_2;

public final class GlobalLayoutForwarder implements ViewTreeObserver.OnGlobalLayoutListener {
    public final r_2 owner;

    public GlobalLayoutForwarder(r_2 owner) {
        this.owner = owner;
    }

    @Override
    public final void onGlobalLayout() {
        owner.N();
    }
}
