/*
 * Adapts a two-argument function to a Comparator: compare calls it and takes the int value of the
 * returned Number, so a non-Number result throws ClassCastException.
 */
package app.compat.api;

import java.util.Comparator;

public final class ComparatorAdapter implements Comparator {
    public final lc.p_2 function;

    public ComparatorAdapter(FunctionHolder function) {
        this.function = function;
    }

    @Override
    public final int compare(Object t1, Object t2) {
        return ((Number) function.invoke(t1, t2)).intValue();
    }
}
