package app.moduleinstall.parcel;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.moduleinstall.ModuleInstallIntentResponse;

import Z7.a_2;

public final class ModuleInstallIntentResponseCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = a_2.N(parcel);
        // Stays null when field 1 is absent.
        PendingIntent pendingIntent = null;
        // Reads the fields by id; unknown ids are skipped
        while (parcel.dataPosition() < end) {
            int header = a_2.E(parcel);
            if (a_2.w(header) != 1) {
                a_2.M(parcel, header);
            } else {
                // Field 1 is read with PendingIntent.CREATOR as the nested creator.
                pendingIntent = (PendingIntent) a_2.p(parcel, header, PendingIntent.CREATOR);
            }
        }
        a_2.v(parcel, end);
        // The loop stops at end, so data after this object is left for the next reader.
        return new ModuleInstallIntentResponse(pendingIntent);
    }

    @Override
    public final Object[] newArray(int size) {
        return new ModuleInstallIntentResponse[size];
    }
}
