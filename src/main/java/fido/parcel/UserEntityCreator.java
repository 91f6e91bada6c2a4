/*
 * Rebuilds a PublicKeyCredentialUserEntity from a SafeParcelable parcel. Field 2 is a byte array
 * and fields 3, 4 and 5 are strings, all passed to the constructor in id order.
 */
package fido.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredentialUserEntity;

public final class UserEntityCreator implements Parcelable.Creator {
    @Override
    public final Object[] newArray(int i) {
        return new PublicKeyCredentialUserEntity[i];
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Returns the position where this object's fields end; the loop reads header-prefixed
        // fields until then.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        byte[] bArr = null;
        String str = null;
        String str2 = null;
        String str3 = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            // The field id chooses the target whatever the order. For example, field 5 arriving
            // first still fills str3.
            switch (SafeParcelReader.getFieldId(header)) {
                case 2:
                    bArr = SafeParcelReader.createByteArray(parcel, header);
                    break;
                case 3:
                    str = SafeParcelReader.createString(parcel, header);
                    break;
                case 4:
                    str2 = SafeParcelReader.createString(parcel, header);
                    break;
                case 5:
                    str3 = SafeParcelReader.createString(parcel, header);
                    break;
                default:
                    // Unknown ids are skipped by their declared size, so added fields do not break
                    // older readers.
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        // Any field that never appeared is passed as null.
        return new PublicKeyCredentialUserEntity(bArr, str, str2, str3);
    }
}
