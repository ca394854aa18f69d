/*
 * Parses a ModuleInstallResponse from a safe-parcel. Field 1 is the session id and field 2 the
 * unregister flag; other ids are skipped, and the loop stops at the end offset taken from the
 * object header.
 */
package moduleinstall.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.moduleinstall.ModuleInstallResponse;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ModuleInstallResponseCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int fieldId;
        int header;
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // When a field is missing, the session id stays 0 and the flag stays false.
        int sessionId = 0;
        boolean shouldUnregister = false;
        while(parcel.dataPosition()<end){
            header = SafeParcelReader.readHeader(parcel);
            fieldId = SafeParcelReader.getFieldId(header);
            switch (fieldId) {
                case 1: {
                    sessionId = SafeParcelReader.readInt(parcel, header);
                    continue;
                }
                case 2: {
                    shouldUnregister = SafeParcelReader.readBoolean(parcel, header);
                    continue;
                }
                default:
                    // Unlike the known cases, this falls out of the switch, and the loop then
                    // tests the position again.
                    SafeParcelReader.skipUnknownField(parcel, header);
            }
        }
        // Throws if reading overran or stopped short of the declared end.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new ModuleInstallResponse(sessionId, shouldUnregister);
    }

    @Override
    public final Object[] newArray(int size) {
        return new ModuleInstallResponse[size];
    }
}
