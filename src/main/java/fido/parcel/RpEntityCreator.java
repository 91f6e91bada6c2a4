/*
 * Rebuilds a PublicKeyCredentialRpEntity from a SafeParcelable parcel. String fields 2, 3 and 4
 * are passed to the constructor in that order.
 */
package fido.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredentialRpEntity;

public final class RpEntityCreator implements Parcelable.Creator {
    @Override
    public final Object[] newArray(int i) {
        return new PublicKeyCredentialRpEntity[i];
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        // This end position bounds the field loop; fields before it may come in any order.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        String str = null;
        String str2 = null;
        String str3 = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            // The field id, not the arrival order, picks the variable. A repeated id overwrites
            // the earlier value, and an unknown id is skipped by its size.
            switch (SafeParcelReader.getFieldId(header)) {
                case 2:
                    str = SafeParcelReader.createString(parcel, header);
                    break;
                case 3:
                    str2 = SafeParcelReader.createString(parcel, header);
                    break;
                case 4:
                    str3 = SafeParcelReader.createString(parcel, header);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        // Each string that did not appear is passed as null.
        return new PublicKeyCredentialRpEntity(str, str2, str3);
    }
}
