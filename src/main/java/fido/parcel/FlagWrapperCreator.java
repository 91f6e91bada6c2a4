/*
 * Rebuilds a zzu from a SafeParcelable parcel whose single boolean is field 1.
 */
package fido.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.fido.fido2.api.common.zzu;

public final class FlagWrapperCreator implements Parcelable.Creator {
    @Override
    public final Object[] newArray(int i) {
        return new zzu[i];
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Returns the position just past this object; the loop must not read beyond it.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        boolean value = false;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            // Other ids are skipped so extra fields are tolerated. An absent field 1 yields false,
            // and a repeated one keeps the last value.
            if (SafeParcelReader.getFieldId(header) != 1) {
                SafeParcelReader.skipUnknownField(parcel, header);
            } else {
                value = SafeParcelReader.readBoolean(parcel, header);
            }
        }
        // Confirms the read ended exactly at end.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new zzu(value);
    }
}
