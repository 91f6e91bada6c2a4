/*
 * Rebuilds a PublicKeyCredentialDescriptor from a SafeParcelable parcel. Field 2 is a string,
 * field 3 a byte array and field 4 a typed list of Transport; they are passed to the constructor
 * in that order.
 */
package fido.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.fido.common.Transport;
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredentialDescriptor;

import java.util.ArrayList;

public final class CredentialDescriptorCreator implements Parcelable.Creator {
    @Override
    public final Object[] newArray(int i) {
        return new PublicKeyCredentialDescriptor[i];
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        // The returned position marks where this object's fields end. Everything before it is a
        // series of header-prefixed fields, which may come in any order.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        String str = null;
        byte[] bArr = null;
        ArrayList arrayList = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 2:
                    str = SafeParcelReader.createString(parcel, header);
                    break;
                case 3:
                    bArr = SafeParcelReader.createByteArray(parcel, header);
                    break;
                case 4:
                    // Each list element is built by Transport.CREATOR.
                    arrayList = SafeParcelReader.createTypedList(parcel, header, Transport.CREATOR);
                    break;
                default:
                    // Unknown ids are skipped by their declared size, so a reader still works when
                    // the writer adds fields.
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        // Any field that did not appear is passed to the constructor as null.
        return new PublicKeyCredentialDescriptor(str, bArr, arrayList);
    }
}
