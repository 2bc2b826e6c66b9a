/*
 * Parcelable wrapper for a single int, written as field 2 of a ParcelWriter object and read back
 * through ParcelableIntCreator.
 */
package app.wearable;

import android.os.Parcel;
import android.os.Parcelable;

import app.parcelable.BaseParcelable;
import app.parcelwriter.ParcelWriter;

public final class ParcelableInt extends BaseParcelable {
    public static final Parcelable.Creator<ParcelableInt> CREATOR = new ParcelableIntCreator();
    public final int value;

    public ParcelableInt(int value) {
        this.value = value;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int header = ParcelWriter.beginObject(parcel, 20293);
        // The header for field 2 is written by hand and the raw int must follow it directly, with
        // nothing written in between.
        ParcelWriter.writeHeader(parcel, 2, 4);
        parcel.writeInt(this.value);
        ParcelWriter.finishObject(parcel, header);
    }
}
