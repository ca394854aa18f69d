package moduleinstall.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.moduleinstall.ModuleInstallStatusUpdate;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Reads a ModuleInstallStatusUpdate from ids 1 to 5: session id, install state, bytes downloaded,
 * total bytes and error code, passed to the constructor in that order.
 */
public final class ModuleInstallStatusUpdateCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int fieldId;
        int intValue;
        Long longValue;
        int end = SafeParcelReader.validateObjectHeader(parcel);
        int errorCode = 0;
        int installState = 0;
        // The byte counts are boxed Longs, so an absent field reaches the constructor as null
        // rather than 0.
        Long bytesDownloaded = null;
        Long totalBytesToDownload = null;
        int sessionId=0;
        while(parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            fieldId = SafeParcelReader.getFieldId(header);
            switch (fieldId) {
                case 1: {
                    intValue = SafeParcelReader.readInt(parcel, header);
                    sessionId = intValue;
                    continue;
                }
                case 2: {
                    intValue = SafeParcelReader.readInt(parcel, header);
                    installState = intValue;
                    continue;
                }
                case 3: {
                    longValue = SafeParcelReader.readLongObject(parcel, header);
                    bytesDownloaded = longValue;
                    continue;
                }
                case 4: {
                    longValue = SafeParcelReader.readLongObject(parcel, header);
                    totalBytesToDownload = longValue;
                    continue;
                }
                case 5: {
                    intValue = SafeParcelReader.readInt(parcel, header);
                    errorCode = intValue;
                    continue;
                }
                default: {
                    SafeParcelReader.skipUnknownField(parcel, header);
                }
            }
        }
        // Checks that parsing consumed exactly up to the object's end.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new ModuleInstallStatusUpdate(sessionId, installState, bytesDownloaded, totalBytesToDownload, errorCode);
    }

    @Override
    public final Object[] newArray(int size) {
        return new ModuleInstallStatusUpdate[size];
    }
}
