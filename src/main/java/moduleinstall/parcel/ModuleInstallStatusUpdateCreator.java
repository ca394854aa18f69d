/*
 * Parses a ModuleInstallStatusUpdate from a safe-parcel by walking field headers up to the end
 * offset from the object header. Field 1 is the session id, 2 the install state, 3 the bytes
 * downloaded, 4 the total bytes to download and 5 the error code. Unknown ids are skipped, and the
 * values go to the constructor in that same field order.
 */
package moduleinstall.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.moduleinstall.ModuleInstallStatusUpdate;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ModuleInstallStatusUpdateCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int fieldId;
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // The int fields default to 0 when they are absent.
        int errorCode = 0;
        int installState = 0;
        // Boxed so that a missing field 3 or 4 reaches the constructor as null rather than 0.
        Long bytesDownloaded = null;
        Long totalBytesToDownload = null;
        int sessionId=0;
        while(parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            fieldId = SafeParcelReader.getFieldId(header);
            switch (fieldId) {
                case 1: {
                    sessionId = SafeParcelReader.readInt(parcel, header);
                    continue;
                }
                case 2: {
                    installState = SafeParcelReader.readInt(parcel, header);
                    continue;
                }
                case 3: {
                    bytesDownloaded = SafeParcelReader.readLongObject(parcel, header);
                    continue;
                }
                case 4: {
                    totalBytesToDownload = SafeParcelReader.readLongObject(parcel, header);
                    continue;
                }
                case 5: {
                    errorCode = SafeParcelReader.readInt(parcel, header);
                    continue;
                }
                default: {
                    SafeParcelReader.skipUnknownField(parcel, header);
                }
            }
        }
        // Throws when the fields overran or fell short of the declared end, so a truncated update
        // is never built.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new ModuleInstallStatusUpdate(sessionId, installState, bytesDownloaded, totalBytesToDownload, errorCode);
    }

    @Override
    public final Object[] newArray(int size) {
        return new ModuleInstallStatusUpdate[size];
    }
}
