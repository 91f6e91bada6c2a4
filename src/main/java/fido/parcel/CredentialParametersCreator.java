/*
 * Rebuilds PublicKeyCredentialParameters from a SafeParcelable parcel: field 2 is a string and
 * field 3 a boxed int.
 */
package fido.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredentialParameters;

public final class CredentialParametersCreator implements Parcelable.Creator {
    @Override
    public final Object[] newArray(int i) {
        return new PublicKeyCredentialParameters[i];
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        String str = null;
        // Integer rather than int, so a missing field 3 reaches the constructor as null rather
        // than 0.
        Integer num = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            // Fields may arrive in any order. Unknown ids are skipped, and a repeated id
            // overwrites the earlier value.
            switch (SafeParcelReader.getFieldId(header)) {
                case 2:
                    str = SafeParcelReader.createString(parcel, header);
                    break;
                case 3:
                    num = SafeParcelReader.readIntegerObject(parcel, header);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        // Rejects the object if the position is not exactly at end after the loop.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new PublicKeyCredentialParameters(str, num);
    }
}
