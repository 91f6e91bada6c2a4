/*
 * Rebuilds a zzh from a SafeParcelable parcel. Field 1 is a boolean and field 2 a byte array,
 * passed to the constructor in that order.
 */
package fido.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.fido.fido2.api.common.zzh;

public final class FlagBytesCreator implements Parcelable.Creator {
    @Override
    public final Object[] newArray(int i) {
        return new zzh[i];
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        byte[] bArr = null;
        boolean value = false;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            // The nested ifs act as a switch: id 1 reads the boolean, id 2 reads the bytes, and
            // any other id is skipped by its size.
            int fieldId = SafeParcelReader.getFieldId(header);
            if (fieldId != 1) {
                if (fieldId != 2) {
                    SafeParcelReader.skipUnknownField(parcel, header);
                } else {
                    bArr = SafeParcelReader.createByteArray(parcel, header);
                }
            } else {
                value = SafeParcelReader.readBoolean(parcel, header);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        // Missing fields arrive here as false and null.
        return new zzh(value, bArr);
    }
}
