/*
 * Builds SafeParcel bytes by hand with SafeParcelWriter and reads them back through
 * ModuleAvailabilityResponseCreator. Field 1 holds the availability flag and field 2 holds the
 * status. The cases cover both fields present, an unknown field in between, and an empty object.
 */
package moduleinstall.parcel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Parcel;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.moduleinstall.ModuleAvailabilityResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ModuleAvailabilityResponseCreatorTest {

    private static Parcel written(boolean withUnknownField) {
        Parcel parcel = Parcel.obtain();
        // beginObjectHeader reserves the object header and returns its offset, and
        // finishObjectHeader later fills in the object's size there.
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeBoolean(parcel, 1, true);
        if (withUnknownField) {
            // Field 9 sits between the known fields, so the reader has to skip it by its own size
            // header to still reach field 2.
            SafeParcelWriter.writeString(parcel, 9, "added later", false);
        }
        SafeParcelWriter.writeInt(parcel, 2, 2);
        SafeParcelWriter.finishObjectHeader(parcel, start);
        // Rewinds to the start so the creator reads from the header.
        parcel.setDataPosition(0);
        return parcel;
    }

    @Test
    public void readsTheFlagAndTheStatus() {
        ModuleAvailabilityResponse response = (ModuleAvailabilityResponse)
                new ModuleAvailabilityResponseCreator().createFromParcel(written(false));

        assertTrue(response.areModulesAvailable());
        assertEquals(2, response.getAvailabilityStatus());
    }

    @Test
    public void skipsFieldsItDoesNotKnow() {
        ModuleAvailabilityResponse response = (ModuleAvailabilityResponse)
                new ModuleAvailabilityResponseCreator().createFromParcel(written(true));

        assertEquals(2, response.getAvailabilityStatus());
    }

    @Test
    public void absentFieldsKeepTheirDefaults() {
        Parcel parcel = Parcel.obtain();
        // A header with no fields at all, so every field keeps the value the creator starts with.
        SafeParcelWriter.finishObjectHeader(parcel, SafeParcelWriter.beginObjectHeader(parcel));
        parcel.setDataPosition(0);

        ModuleAvailabilityResponse response = (ModuleAvailabilityResponse)
                new ModuleAvailabilityResponseCreator().createFromParcel(parcel);

        // The defaults are false and 0.
        assertFalse(response.areModulesAvailable());
        assertEquals(0, response.getAvailabilityStatus());
    }
}
