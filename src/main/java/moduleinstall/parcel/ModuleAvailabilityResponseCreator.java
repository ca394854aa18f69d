/*
 * Rebuilds a ModuleAvailabilityResponse from a safe-parcel. The object header gives the end
 * offset, and the loop then reads field headers until that offset, taking field 1 as the
 * availability flag and field 2 as the status int.
 */
package moduleinstall.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.moduleinstall.ModuleAvailabilityResponse;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ModuleAvailabilityResponseCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // A field that is absent keeps its default here: false and 0.
        boolean modulesAvailable = false;
        int availabilityStatus = 0;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1: {
                    modulesAvailable = SafeParcelReader.readBoolean(parcel, header);
                    continue;
                }
                case 2: {
                    availabilityStatus = SafeParcelReader.readInt(parcel, header);
                    continue;
                }
                default:
                    // Unknown ids are stepped over by their encoded size, so extra fields do not
                    // stop the parse.
                    SafeParcelReader.skipUnknownField(parcel, header);
            }
        }
        // Throws when the cursor did not stop exactly at end, which marks a malformed parcel.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new ModuleAvailabilityResponse(modulesAvailable, availabilityStatus);
    }

    @Override
    public final Object[] newArray(int size) {
        return new ModuleAvailabilityResponse[size];
    }
}
