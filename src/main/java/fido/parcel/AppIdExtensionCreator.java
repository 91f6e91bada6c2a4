/*
 * Rebuilds a FidoAppIdExtension from a SafeParcelable parcel and makes typed arrays of it for
 * Parcel's array reading.
 */
package fido.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.fido.fido2.api.common.FidoAppIdExtension;

public final class AppIdExtensionCreator implements Parcelable.Creator {
    @Override
    public final Object[] newArray(int i) {
        return new FidoAppIdExtension[i];
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Consumes the object header and returns the parcel position where this object ends. The
        // loop then reads field headers until it reaches that position.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        String str = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            // Only field 2 holds the string. Other ids are skipped by their declared size. If
            // field 2 is absent, null is passed on; if it repeats, the last value wins.
            if (SafeParcelReader.getFieldId(header) != 2) {
                SafeParcelReader.skipUnknownField(parcel, header);
            } else {
                str = SafeParcelReader.createString(parcel, header);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new FidoAppIdExtension(str);
    }
}
