/*
 * Builds converters for a reflected type. It collects the qualifier annotations, asks the D_2
 * instance for a matching t_2 adapter, and may wrap that adapter. Method a hands the adapter to
 * b_2. Method b hands it to c_2, which parses G_2 bodies. Both paths read the same three flags.
 */
package Ee;

import De.M_2;
import De.i_2;

import Td.G_2;

import h7.D_2;
import h7.q_2;
import h7.r_2;
import h7.s_2;
import h7.t_2;
import h7.v_2;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public final class a_2 extends i_2.a_2 {

    public final D_2 a;
    /**
     * These wrapping flags are read by both a and b. The only constructor sets all three to false
     * and the fields are final, so r_2, s_2 and q_2 are never applied as the code stands.
     */
    public final boolean b;
    public final boolean c;
    public final boolean d;

    public a_2(D_2 moshi) {
        this.a = moshi;
        this.b = false;
        this.c = false;
        this.d = false;
    }

    @Override public final i_2 a(Type type, Annotation[] annotations) {
        Set<? extends Annotation> qualifiers = c(annotations);

        t_2 delegate = a.c(type, qualifiers, null);
        // If several flags were set, the order below would make r_2 the innermost wrapper and q_2
        // the outermost.
        if (b) {
            delegate = new r_2(delegate);
        }
        if (c) {
            delegate = new s_2(delegate);
        }
        if (d) {
            delegate = new q_2(delegate);
        }
        return new b_2<>(delegate);
    }

    @Override
    public final i_2<G_2, ?> b(Type type, Annotation[] annotations, M_2 adapterRegistry) {
        Set<? extends Annotation> qualifiers = c(annotations);

        // Same lookup and wrapping as in a. Only the returned converter differs.
        t_2 delegate = a.c(type, qualifiers, null);
        if (b) {
            delegate = new r_2(delegate);
        }
        if (c) {
            delegate = new s_2(delegate);
        }
        if (d) {
            delegate = new q_2(delegate);
        }
        return new c_2<>(delegate);
    }


    public static Set<? extends Annotation> c(Annotation[] annotations) {
        Set<Annotation> result = null;
        for (Annotation annotation : annotations) {
            if (annotation.annotationType().isAnnotationPresent(v_2.class)) {
                if (result == null) {
                    result = new LinkedHashSet<>();
                }
                result.add(annotation);
            }
        }
        return result != null ? Collections.unmodifiableSet(result) : Collections.<Annotation>emptySet();
    }
}
