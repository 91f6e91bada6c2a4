/*
 * Rebuilds a ModuleAvailabilityResponse from a SafeParcelable-encoded parcel. validateObjectHeader
 * returns the offset where the object ends, and the loop reads one field header at a time until it
 * reaches that offset. ensureAtEnd then rejects a parcel whose last field overran the offset.
 * Field 1 is the boolean and field 2 the int, and absent fields keep false and 0.
 */
package app.moduleinstall.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.moduleinstall.ModuleAvailabilityResponse;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ModuleAvailabilityResponseCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        int status = 0;
        boolean available = false;
        // Reads the fields by id; unknown ids are skipped
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(header);
            if (fieldId == 1) {
                available = SafeParcelReader.readBoolean(parcel, header);
            } else if (fieldId != 2) {
                SafeParcelReader.skipUnknownField(parcel, header);
            } else {
                status = SafeParcelReader.readInt(parcel, header);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        // The constructor takes the boolean from field 1 first, then the status from field 2.
        return new ModuleAvailabilityResponse(available, status);
    }

    @Override
    public final Object[] newArray(int size) {
        return new ModuleAvailabilityResponse[size];
    }
}
