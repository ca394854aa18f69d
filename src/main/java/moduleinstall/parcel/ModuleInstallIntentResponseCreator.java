package moduleinstall.parcel;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.moduleinstall.ModuleInstallIntentResponse;

import safeparcel.SafeParcelHelper;

/**
 * Reads a ModuleInstallIntentResponse whose only field, id 1, is a PendingIntent. The intent stays
 * null when that field is absent.
 */
public final class ModuleInstallIntentResponseCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelHelper.validateObjectHeader(parcel);
        PendingIntent intent = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelHelper.readHeader(parcel);
            switch (SafeParcelHelper.getFieldId(header)) {
                case 1: {
                    PendingIntent pendingIntent = SafeParcelHelper.createParcelable(parcel, header, PendingIntent.CREATOR);
                    intent = pendingIntent;
                    continue;
                }
                // Other field ids are skipped rather than failing the read.
                default:
                    SafeParcelHelper.skipUnknownField(parcel, header);
            }
        }
        SafeParcelHelper.ensureAtEnd(parcel, end);
        return new ModuleInstallIntentResponse(intent);
    }

    @Override
    public final Object[] newArray(int size) {
        return new ModuleInstallIntentResponse[size];
    }
}
