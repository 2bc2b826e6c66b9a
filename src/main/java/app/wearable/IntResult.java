/*
 * Immutable IntValueResult holding a Status and an int; getValue returns the int and f returns the
 * Status, both exactly as passed to the constructor.
 */
package app.wearable;

import app.wearableapi.IntValueResult;

import com.google.android.gms.common.api.Status;

public final class IntResult implements IntValueResult {
    public final Status status;
    public final int value;

    public IntResult(Status status, int value) {
        this.status = status;
        this.value = value;
    }

    @Override
    public final int getValue() {
        return this.value;
    }

    @Override
    public final Status f() {
        return this.status;
    }
}
