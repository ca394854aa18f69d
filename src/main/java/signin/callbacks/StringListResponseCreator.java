/*
 * Builds a zag from a safe-parcel, taking field 1 as a string list and field 2 as a string and
 * skipping other ids until the end offset given by the object header.
 */
package signin.callbacks;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.signin.internal.zag;

import java.util.ArrayList;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class StringListResponseCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Each stays null if its field is absent and is passed to zag that way.
        ArrayList<String> values=null;
        int end = SafeParcelReader.validateObjectHeader(parcel);
        String text = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1: {
                    values = SafeParcelReader.createStringList(parcel,header);

                    continue;
                }
                case 2: {
                    text = SafeParcelReader.createString(parcel,header);

                    continue;
                }
                default:
                    SafeParcelReader.skipUnknownField(parcel,header);

            }

        }
        // Throws when reading stopped short of end or ran past it.
        SafeParcelReader.ensureAtEnd(parcel,end);
        return new zag(values,text);
    }

    @Override
    public final Object[] newArray(int size) {
        return new zag[size];
    }
}
