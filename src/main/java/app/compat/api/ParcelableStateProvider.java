/*
 * Copies the source's map of key to value list into a new Bundle, one parcelable array list per
 * key. An empty map gives an empty Bundle.
 */
package app.compat.api;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class ParcelableStateProvider implements s2.c_2.b_2 {
    public final g0.h_2 source;

    public ParcelableStateProvider(g0.i_2 source) {
        this.source = source;
    }

    @Override
    public final Bundle a() {
        Map<String, List<Object>> map = source.b();
        Bundle b = new Bundle();
        for (Map.Entry<String, List<Object>> e : map.entrySet()) {
            String key = e.getKey();
            List<Object> value = e.getValue();

            // A list that is already an ArrayList is stored as it is. Any other list is copied
            // into a new ArrayList, because this Bundle method only takes ArrayList.
            b.putParcelableArrayList(key, value instanceof ArrayList ? (ArrayList) value : new ArrayList(value));
        }
        return b;
    }
}
