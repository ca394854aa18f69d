/*
 * Immutable, primitive-boolean implementation of the three-flag KeyInSettings view that can be
 * sent as a Parcel. writeToParcel emits one byte per flag in the order enabled, checkoutEnabled,
 * activated. The Parcel constructor, reached through CREATOR, reads them back in that order.
 * Equality goes through the interface getters.
 */
package com.zalsavel.android.auth.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.Objects;

public final class KeyInSettingsImpl implements KeyInSettings {

    private final boolean enabled;

    private final boolean checkoutEnabled;

    private final boolean activated;

    public KeyInSettingsImpl(
            boolean isEnabled,
            boolean isCheckoutEnabled,
            boolean isActivated) {
        this.enabled = isEnabled;
        this.checkoutEnabled = isCheckoutEnabled;
        this.activated = isActivated;
    }

    @Override
    public boolean equals(final Object other) {
        // Any KeyInSettings implementation with the same three flags is equal. hashCode hashes the
        // same values, so the two stay consistent.
        return other instanceof KeyInSettings
                && ((KeyInSettings) other).isEnabled() == isEnabled()
                && ((KeyInSettings) other).isCheckoutEnabled() == isCheckoutEnabled()
                && ((KeyInSettings) other).isActivated() == isActivated();
    }

    @Override
    public int hashCode() {
        return Objects.hash(isEnabled(), isCheckoutEnabled(), isActivated());
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public boolean isCheckoutEnabled() {
        return checkoutEnabled;
    }

    @Override
    public boolean isActivated() {
        return activated;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull final Parcel parcel, final int flags) {
        // Each flag becomes 1 or 0; the Parcel constructor must read the bytes in exactly this
        // sequence.
        parcel.writeByte((byte) (isEnabled() ? 1 : 0));
        parcel.writeByte((byte) (isCheckoutEnabled() ? 1 : 0));
        parcel.writeByte((byte) (isActivated() ? 1 : 0));
    }

    public KeyInSettingsImpl(@NonNull final Parcel parcel) {
        // Left-to-right argument evaluation maps the bytes to enabled, checkoutEnabled and
        // activated in turn; any nonzero byte reads as true.
        this(
                parcel.readByte() != 0,
                parcel.readByte() != 0,
                parcel.readByte() != 0
        );
    }

    /**
     * Android finds this public static CREATOR field by name to rebuild instances.
     */
    public static final ParcelCreator CREATOR = new ParcelCreator();

    public static final class ParcelCreator implements Parcelable.Creator<KeyInSettingsImpl> {
        private ParcelCreator() {
        }

        @Override
        public KeyInSettingsImpl createFromParcel(@NonNull final Parcel parcel) {
            return new KeyInSettingsImpl(parcel);
        }

        @Override
        public KeyInSettingsImpl[] newArray(final int size) {
            return new KeyInSettingsImpl[size];
        }
    }
}
