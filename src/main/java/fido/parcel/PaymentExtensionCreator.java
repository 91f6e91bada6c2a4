/*
 * Rebuilds a GoogleThirdPartyPaymentExtension from a SafeParcelable parcel, taking its boolean
 * from field 1.
 */
package fido.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.fido.fido2.api.common.GoogleThirdPartyPaymentExtension;

public final class PaymentExtensionCreator implements Parcelable.Creator {
    @Override
    public final Object[] newArray(int i) {
        return new GoogleThirdPartyPaymentExtension[i];
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Reads the object header and gets the end position that bounds the field loop.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        boolean value = false;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            // Ids other than 1 are skipped by size. With no field 1, the extension is built with
            // false.
            if (SafeParcelReader.getFieldId(header) != 1) {
                SafeParcelReader.skipUnknownField(parcel, header);
            } else {
                value = SafeParcelReader.readBoolean(parcel, header);
            }
        }
        // Fails if the position is not exactly at end.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new GoogleThirdPartyPaymentExtension(value);
    }
}
