/*
 * Immutable single-flag holder, parcelled as one byte: 1 for true, 0 for false. It is rebuilt
 * through CREATOR, and any nonzero byte reads back as true. isEnabled is declared on this class,
 * not on the interface, so code holding a CustomersSettings must cast to read it.
 */
package com.zalsavel.android.auth.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.Objects;

public final class CustomersSettingsImpl implements CustomersSettings {

    private final boolean enabled;

    public CustomersSettingsImpl(final boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public boolean equals(final Object other) {
        // Only another CustomersSettingsImpl can be equal, since the interface offers no getter to
        // compare through.
        return other instanceof CustomersSettingsImpl
                && ((CustomersSettingsImpl) other).isEnabled() == isEnabled();
    }

    @Override
    public int hashCode() {
        return Objects.hash(isEnabled());
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull final Parcel parcel, final int i) {
        // Writes exactly one byte, and the Parcel constructor reads exactly one back; the unused
        // int is the Parcelable flags argument.
        parcel.writeByte((byte) (isEnabled() ? 1 : 0));
    }

    public CustomersSettingsImpl(@NonNull final Parcel parcel) {
        this(
                parcel.readByte() != 0
        );
    }

    /**
     * Android finds this public static CREATOR field by name to recreate instances.
     */
    public static final ParcelCreator CREATOR = new ParcelCreator();

    public static final class ParcelCreator implements Parcelable.Creator<CustomersSettingsImpl> {
        private ParcelCreator() {
        }

        @Override
        public CustomersSettingsImpl createFromParcel(@NonNull final Parcel parcel) {
            return new CustomersSettingsImpl(parcel);
        }

        @Override
        public CustomersSettingsImpl[] newArray(final int size) {
            return new CustomersSettingsImpl[size];
        }
    }
}
