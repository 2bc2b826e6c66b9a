/*
 * Creator that rebuilds a NamedIntValue from a parcel by reading tagged fields until the end
 * position from SafeParcelReader.r: field 1 is the string, fields 2 and 3 are the two ints.
 */
package app.wearable;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class StringIntCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.r(parcel);
        // Absent fields keep these defaults: 0 for each int and null for the string.
        int firstInt = 0;
        int secondInt = 0;
        String str = null;
        while (parcel.dataPosition() < end) {
            int readInt = parcel.readInt();
            // Casting to char keeps the low 16 bits of the tag as the field id, so a tag of
            // 0x00040002 gives id 2.
            char fieldId = (char) readInt;
            if (fieldId == 1) {
                str = SafeParcelReader.d(parcel, readInt);
            } else if (fieldId == 2) {
                firstInt = SafeParcelReader.n(parcel, readInt);
            } else if (fieldId != 3) {
                SafeParcelReader.q(parcel, readInt);
            } else {
                secondInt = SafeParcelReader.n(parcel, readInt);
            }
        }
        SafeParcelReader.h(parcel, end);
        return new NamedIntValue(str, firstInt, secondInt);
    }

    @Override
    public final Object[] newArray(int size) {
        return new NamedIntValue[size];
    }
}
