package app.moduleinstall.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.moduleinstall.ModuleAvailabilityResponse;

import Z7.a_2;

public final class ModuleAvailabilityResponseCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Fields absent from the parcel keep their defaults: available false, status 0.
        int end = a_2.N(parcel);
        int status = 0;
        boolean available = false;
        // Reads the fields by id; unknown ids are skipped
        while (parcel.dataPosition() < end) {
            int header = a_2.E(parcel);
            int fieldId = a_2.w(header);
            // Field 1 is available and field 2 is status. Ids may arrive in any order.
            if (fieldId == 1) {
                available = a_2.x(parcel, header);
            } else if (fieldId != 2) {
                a_2.M(parcel, header);
            } else {
                status = a_2.G(parcel, header);
            }
        }
        // The loop stops at end, so data after this object is left for the next reader.
        a_2.v(parcel, end);
        return new ModuleAvailabilityResponse(available, status);
    }

    @Override
    public final Object[] newArray(int size) {
        return new ModuleAvailabilityResponse[size];
    }
}
