/*
 * Turns a G_2 body into a T using the t_2 delegate from the factory. It reads the body's h_2
 * source through an x_2 reader and requires the whole document to be consumed.
 */
package Ee;

import De.i_2;

import Td.G_2;

import com.squareup.moshi.JsonDataException;

import ge.h_2;

import h7.t_2;
import h7.w_2;
import h7.x_2;

public final class c_2<T> implements i_2<G_2, T> {
    // UTF-8 byte order mark, skipped before parsing.
    public static final ge.i_2 b = ge.i_2.a_2.b("EFBBBF");
    public final t_2<T> a;

    public c_2(t_2<T> delegate) {
        this.a = delegate;
    }

    @Override
    public final T a(G_2 from) {
        h_2 buffer = from.c();

        try {
            // When the mark is present, its byte count is dropped from the buffer before the
            // reader is built, so parsing starts at the first real character.
            if (buffer.Z0(b)) {
                buffer.u(b.t.length);
            }
            x_2 reader = new x_2(buffer);

            T result = a.b(reader);

            // Input with data after the first value, such as two objects back to back, is rejected
            // instead of being silently truncated.
            if (reader.o() != w_2.b_2.END_DOCUMENT) {
                throw new JsonDataException("JSON document was not fully consumed.");
            }

            return result;
        }finally {
            from.close();
        }
    }
}
