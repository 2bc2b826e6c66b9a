/*
 * Cancels the stored Runnable u when disposed, by calling removeCallbacks on t.v.
 */
package Ed;

import Dd.W_2;

public final class c_2 implements W_2 {
    public final f_2 t;
    public final Runnable u;

    public c_2(f_2 t, Runnable u) {
        this.t = t;
        this.u = u;
    }

    @Override
    public final void dispose() {
        t.v.removeCallbacks(u);
    }
}
