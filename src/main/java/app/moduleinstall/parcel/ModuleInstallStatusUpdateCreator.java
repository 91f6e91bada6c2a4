/*
 * Rebuilds a ModuleInstallStatusUpdate from a SafeParcelable-encoded parcel. Fields 1, 2 and 5 are
 * ints holding the session id, state and error code. Fields 3 and 4 hold the downloaded and total
 * byte counts. The loop reads headers until the end offset from validateObjectHeader, and
 * ensureAtEnd confirms that no field ran past it.
 */
package app.moduleinstall.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.moduleinstall.ModuleInstallStatusUpdate;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ModuleInstallStatusUpdateCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        int sessionId = 0;
        int state = 0;
        int errorCode = 0;

        // The byte counts are boxed Longs, so an absent field stays null rather than becoming 0.
        Long downloadedBytes = null;
        Long totalBytes = null;
        // Reads the fields by id; unknown ids are skipped
        while (parcel.dataPosition() < end) {

            // Each header carries the field id and size, so the matching read or skip always
            // advances past exactly one field.
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    sessionId = SafeParcelReader.readInt(parcel, header);
                    break;
                case 2:
                    state = SafeParcelReader.readInt(parcel, header);
                    break;
                case 3:
                    downloadedBytes = SafeParcelReader.readLongObject(parcel, header);
                    break;
                case 4:
                    totalBytes = SafeParcelReader.readLongObject(parcel, header);
                    break;
                case 5:
                    errorCode = SafeParcelReader.readInt(parcel, header);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        // The arguments follow field ids 1 to 4 in order, with the error code from field 5 passed
        // last.
        return new ModuleInstallStatusUpdate(sessionId, state, downloadedBytes, totalBytes, errorCode);
    }

    @Override
    public final Object[] newArray(int size) {
        return new ModuleInstallStatusUpdate[size];
    }
}
