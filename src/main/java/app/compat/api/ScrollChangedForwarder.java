/*
 * Forwards every scroll change in a view tree to the owner's N method, the same call made on
 * global layout.
 */
package app.compat.api;

import android.view.ViewTreeObserver;

import F0.r_2;

public final class ScrollChangedForwarder implements ViewTreeObserver.OnScrollChangedListener {
    public final r_2 owner;

    public ScrollChangedForwarder(r_2 owner) {
        this.owner = owner;
    }

    @Override
    public final void onScrollChanged() {
        owner.N();
    }
}
