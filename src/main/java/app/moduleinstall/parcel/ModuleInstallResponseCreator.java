package app.moduleinstall.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.moduleinstall.ModuleInstallResponse;

import Z7.a_2;

public final class ModuleInstallResponseCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Defaults when fields are absent: installed false, sessionId 0.
        boolean installed = false;
        int end = a_2.N(parcel);
        int sessionId = 0;
        // Reads the fields by id; unknown ids are skipped
        while (parcel.dataPosition() < end) {
            int header = a_2.E(parcel);
            int fieldId = a_2.w(header);
            // Field 1 is sessionId and field 2 is installed, matching the constructor's order.
            if (fieldId == 1) {
                sessionId = a_2.G(parcel, header);
            } else if (fieldId != 2) {
                a_2.M(parcel, header);
            } else {
                installed = a_2.x(parcel, header);
            }
        }
        a_2.v(parcel, end);
        return new ModuleInstallResponse(sessionId, installed);
    }

    @Override
    public final Object[] newArray(int size) {
        return new ModuleInstallResponse[size];
    }
}
