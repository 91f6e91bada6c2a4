/*
 * Rebuilds a zzai from a SafeParcelable parcel by reading its single byte[][] from field 1.
 */
package fido.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.fido.fido2.api.common.zzai;

public final class ByteArrayArrayCreator implements Parcelable.Creator {
    @Override
    public final Object[] newArray(int i) {
        return new zzai[i];
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        byte[][] bArr = null;
        // Reads header-prefixed fields up to the end position that validateObjectHeader returned.
        // Unknown ids are skipped, so extra fields do not stop the read.
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            if (SafeParcelReader.getFieldId(header) != 1) {
                SafeParcelReader.skipUnknownField(parcel, header);
            } else {
                bArr = SafeParcelReader.createByteArrayArray(parcel, header);
            }
        }
        // Fails if reading did not stop exactly at end. A missing field 1 leaves bArr null in the
        // result.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new zzai(bArr);
    }
}
