/*
 * Immutable holder of two flags, sent through a Parcel as two bytes in the order enabled, then
 * checkoutEnabled. It is read back in the same order through CREATOR. Both getters live on this
 * class rather than the interface, so equality can only compare against another
 * GiftCardSettingsImpl.
 */
package com.zalsavel.android.auth.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.Objects;

public final class GiftCardSettingsImpl implements GiftCardSettings {

    private final boolean enabled;

    private final boolean checkoutEnabled;

    public GiftCardSettingsImpl(
            final boolean enabled,
            final boolean checkoutEnabled) {
        this.enabled = enabled;
        this.checkoutEnabled = checkoutEnabled;
    }

    @Override
    public boolean equals(final Object other) {
        // Restricted to this class, because the GiftCardSettings interface has no getters to
        // compare through.
        return other instanceof GiftCardSettingsImpl
                && ((GiftCardSettingsImpl) other).isEnabled() == isEnabled()
                && ((GiftCardSettingsImpl) other).isCheckoutEnabled() == isCheckoutEnabled();
    }

    @Override
    public int hashCode() {
        return Objects.hash(isEnabled(), isCheckoutEnabled());
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isCheckoutEnabled() {
        return checkoutEnabled;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull final Parcel parcel, final int flags) {
        // The byte order here must match the argument order in the Parcel constructor below.
        parcel.writeByte((byte) (isEnabled() ? 1 : 0));
        parcel.writeByte((byte) (isCheckoutEnabled() ? 1 : 0));
    }

    public GiftCardSettingsImpl(@NonNull final Parcel parcel) {
        // Left-to-right evaluation maps the first byte to enabled and the second to
        // checkoutEnabled; any nonzero byte reads as true.
        this(
                parcel.readByte() != 0,
                parcel.readByte() != 0
        );
    }

    /**
     * Android looks up this public static CREATOR field by name when unparcelling.
     */
    public static final ParcelCreator CREATOR = new ParcelCreator();

    public static final class ParcelCreator implements Parcelable.Creator<GiftCardSettingsImpl> {
        private ParcelCreator() {
        }

        @Override
        public GiftCardSettingsImpl createFromParcel(@NonNull final Parcel parcel) {
            return new GiftCardSettingsImpl(parcel);
        }

        @Override
        public GiftCardSettingsImpl[] newArray(final int size) {
            return new GiftCardSettingsImpl[size];
        }
    }
}
