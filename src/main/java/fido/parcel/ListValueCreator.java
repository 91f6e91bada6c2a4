/*
 * Rebuilds a zzs from a SafeParcelable parcel. Its field 1 is a typed list whose elements are
 * built by zzq.CREATOR.
 */
package fido.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.fido.fido2.api.common.zzq;
import com.google.android.gms.fido.fido2.api.common.zzs;

import java.util.ArrayList;

public final class ListValueCreator implements Parcelable.Creator {
    @Override
    public final Object[] newArray(int i) {
        return new zzs[i];
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // Stays null when field 1 is absent, and the null is passed to the zzs constructor.
        ArrayList arrayList = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            // Unknown ids are skipped by their size. A repeated field 1 replaces the earlier list.
            if (SafeParcelReader.getFieldId(header) != 1) {
                SafeParcelReader.skipUnknownField(parcel, header);
            } else {
                arrayList = SafeParcelReader.createTypedList(parcel, header, zzq.CREATOR);
            }
        }
        // Fails unless the position is exactly at the object's end.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new zzs(arrayList);
    }
}
