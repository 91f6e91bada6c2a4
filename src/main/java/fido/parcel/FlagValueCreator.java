/*
 * Rebuilds a zzad from a SafeParcelable parcel carrying one boolean in field 1.
 */
package fido.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.fido.fido2.api.common.zzad;

public final class FlagValueCreator implements Parcelable.Creator {
    @Override
    public final Object[] newArray(int i) {
        // Called when a Parcel reads an array of these; the new array of length i holds only
        // nulls.
        return new zzad[i];
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        boolean value = false;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            // Ids other than 1 are skipped by their declared size. If field 1 never appears, value
            // stays false.
            if (SafeParcelReader.getFieldId(header) != 1) {
                SafeParcelReader.skipUnknownField(parcel, header);
            } else {
                value = SafeParcelReader.readBoolean(parcel, header);
            }
        }
        // The parcel position must equal end here, or the read fails.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new zzad(value);
    }
}
