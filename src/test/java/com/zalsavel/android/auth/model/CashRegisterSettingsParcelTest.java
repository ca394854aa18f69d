/*
 * Writes a CashRegisterSettingsImpl into a Parcel and reads it back through CREATOR, and also
 * reads a hand-written name that matches no TssOptInOut constant.
 */
package com.zalsavel.android.auth.model;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Parcel;
import com.torlatro.android.entities.TssOptInOut;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The cash register's TSS choice travels in a Parcel by name. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CashRegisterSettingsParcelTest {

    private static CashRegisterSettingsImpl read(Parcel parcel) {
        // Rewinds to the start so that the read begins at the first written value rather than
        // after the data.
        parcel.setDataPosition(0);
        return CashRegisterSettingsImpl.CREATOR.createFromParcel(parcel);
    }

    @Test
    public void choiceSurvivesTheParcel() {
        Parcel parcel = Parcel.obtain();
        new CashRegisterSettingsImpl(TssOptInOut.TSS_OPT_OUT).writeToParcel(parcel, 0);

        assertEquals(TssOptInOut.TSS_OPT_OUT, read(parcel).getTss());
        parcel.recycle();
    }

    @Test
    public void unknownNameFallsBackToNoDecision() {
        Parcel parcel = Parcel.obtain();
        // The whole parcel is one string, the same layout a written object has; this name matches
        // no constant, so the read falls back.
        parcel.writeString("TSS_LATER");

        assertEquals(TssOptInOut.NO_TSS_OPT_IN_OUT_DECISION, read(parcel).getTss());
        parcel.recycle();
    }
}
