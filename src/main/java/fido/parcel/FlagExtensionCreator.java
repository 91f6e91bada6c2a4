/*
 * Rebuilds a zzz from a SafeParcelable parcel whose only field is boolean field 1.
 */
package fido.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.fido.fido2.api.common.zzz;

public final class FlagExtensionCreator implements Parcelable.Creator {
    @Override
    public final Object[] newArray(int i) {
        return new zzz[i];
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Loops over field headers up to this end position and skips ids other than 1. false is
        // used when field 1 is absent.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        boolean value = false;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            if (SafeParcelReader.getFieldId(header) != 1) {
                SafeParcelReader.skipUnknownField(parcel, header);
            } else {
                value = SafeParcelReader.readBoolean(parcel, header);
            }
        }
        // Rejects the object if reading went past end or stopped short of it.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new zzz(value);
    }
}
