/*
 * Holds two boolean flags, enabled and qrcEnabled, that can travel through an Android Parcel.
 * writeToParcel stores each flag as one byte, enabled first, and the Parcel constructor reads them
 * back in that order. CREATOR lets Android rebuild instances, and equals and hashCode use both
 * flags.
 */
package com.zalsavel.android.auth.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class VenmoQrcSettingsImpl implements VenmoQrcSettings {

    private final boolean enabled;
    private final boolean qrcEnabled;

    @Override
    public boolean equals(Object other) {
        if (other instanceof VenmoQrcSettingsImpl) {
            final VenmoQrcSettingsImpl otherVenmoQrSettings = (VenmoQrcSettingsImpl) other;
            // Two instances are equal only when both flags match, so (true, false) and (false,
            // false) differ.
            return otherVenmoQrSettings.isEnabled() == this.isEnabled() && otherVenmoQrSettings.isQrcEnabled() == this.isQrcEnabled();
        }
        return false;
    }


    @Override
    public int hashCode() {
        // Hashes the same two flags that equals compares.
        return Objects.hash(isEnabled(), isQrcEnabled());
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public boolean isQrcEnabled() {
        return qrcEnabled;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        // The byte order is shared with the Parcel constructor; swapping these two writes would
        // swap the flags when they are read back.
        parcel.writeByte((byte) (isEnabled() ? 1 : 0));
        parcel.writeByte((byte) (isQrcEnabled() ? 1 : 0));
    }

    public VenmoQrcSettingsImpl(boolean enabled, boolean qrcEnabled) {
        this.enabled = enabled;
        this.qrcEnabled = qrcEnabled;
    }

    public VenmoQrcSettingsImpl(Parcel parcel) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        // Any nonzero byte reads as true, and only 0 reads as false.
        this.enabled = parcel.readByte() != 0;
        this.qrcEnabled = parcel.readByte() != 0;
    }

    public static final class Creator implements Parcelable.Creator<VenmoQrcSettingsImpl> {

        private Creator() {

        }

        @Override
        public VenmoQrcSettingsImpl createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            return new VenmoQrcSettingsImpl(parcel);
        }

        @Override
        public VenmoQrcSettingsImpl[] newArray(int size) {
            return new VenmoQrcSettingsImpl[size];
        }

        public Creator(DefaultConstructorMarker defaultconstructormarker) {
            this();
        }
    }

    /**
     * Android looks up this static field by name to unparcel VenmoQrcSettingsImpl.
     */
    public static final Creator CREATOR = new Creator(null);
}
