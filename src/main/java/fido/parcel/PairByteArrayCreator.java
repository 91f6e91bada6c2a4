/*
 * Rebuilds a zzf from a SafeParcelable parcel holding two byte arrays: field 1 becomes the first
 * constructor argument and field 2 the second.
 */
package fido.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.fido.fido2.api.common.zzf;

public final class PairByteArrayCreator implements Parcelable.Creator {
    @Override
    public final Object[] newArray(int i) {
        return new zzf[i];
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        byte[] bArr = null;
        byte[] bArr2 = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            // Order in the parcel does not matter. For example, if field 2 comes before field 1,
            // it still fills bArr2. Any other id is skipped.
            int fieldId = SafeParcelReader.getFieldId(header);
            if (fieldId != 1) {
                if (fieldId != 2) {
                    SafeParcelReader.skipUnknownField(parcel, header);
                } else {
                    bArr2 = SafeParcelReader.createByteArray(parcel, header);
                }
            } else {
                bArr = SafeParcelReader.createByteArray(parcel, header);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        // A missing field gives null for that argument.
        return new zzf(bArr, bArr2);
    }
}
