/*
 * Immutable record of a responder: presence flag, user id and time value, compared by all three
 * fields.
 */
package com.veldalia.sosmgr;

import com.veldalia.gtwinterface.attrs.AttrObjectId;

import java.util.Objects;

public class Responder {
    public final boolean present;
    public final AttrObjectId userId;
    public final long dateTime;

    public Responder(boolean present, AttrObjectId userId, long dateTime) {
        this.present = present;
        this.userId = userId;
        this.dateTime = dateTime;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        Responder that = (Responder) obj;
        // userId must not be null, since its equals is called directly; hashCode uses the same
        // three fields.
        return present == that.present &&
                userId.equals(that.userId) &&
                dateTime == that.dateTime;
    }

    @Override
    public int hashCode() {
        return Objects.hash(present, userId, dateTime);
    }
}
