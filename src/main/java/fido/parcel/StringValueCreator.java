/*
 * Rebuilds a zzag from a SafeParcelable parcel whose single string is field 1.
 */
package fido.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.fido.fido2.api.common.zzag;

public final class StringValueCreator implements Parcelable.Creator {
    @Override
    public final Object[] newArray(int i) {
        return new zzag[i];
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Consumes the object header and returns where this object's data ends.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        String str = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            // Other ids are skipped by their size. An absent field 1 gives null, and a repeated
            // one keeps the last value.
            if (SafeParcelReader.getFieldId(header) != 1) {
                SafeParcelReader.skipUnknownField(parcel, header);
            } else {
                str = SafeParcelReader.createString(parcel, header);
            }
        }
        // Confirms the read landed exactly on end.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new zzag(str);
    }
}
