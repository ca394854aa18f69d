/*
 * Immutable holder of one TssOptInOut value that is parcelled as the constant's name.
 * writeToParcel stores name(), and the Parcel constructor passes the string it reads through
 * findTss. findTss maps an unmatched or null string to NO_TSS_OPT_IN_OUT_DECISION instead of
 * failing. Equality uses enum identity against any CashRegisterSettings implementation.
 */
package com.zalsavel.android.auth.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;

import com.torlatro.android.entities.TssOptInOut;

public final class CashRegisterSettingsImpl implements CashRegisterSettings {

    @NonNull
    private final TssOptInOut tss;

    public CashRegisterSettingsImpl(@NonNull final TssOptInOut tss) {
        this.tss = tss;
    }

    @Override
    @NonNull
    public TssOptInOut getTss() {
        return tss;
    }

    @Override
    public boolean equals(final Object other) {
        // Enum constants are singletons, so == decides equality. Any CashRegisterSettings
        // implementation can match, not only this class.
        return other instanceof CashRegisterSettings
                && ((CashRegisterSettings) other).getTss() == getTss();
    }

    @Override
    public int hashCode() {
        return Objects.hash(getTss());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Stores the constant's name. If a TssOptInOut constant is renamed, older parcels fall back to
     * the default when read.
     */
    @Override
    public void writeToParcel(@NonNull final Parcel dest, final int flags) {
        dest.writeString(getTss().name());
    }

    public CashRegisterSettingsImpl(@NonNull final Parcel parcel) {
        this(findTss(parcel.readString()));
    }

    // Unknown or missing names fall back to NO_TSS_OPT_IN_OUT_DECISION.
    @NonNull
    private static TssOptInOut findTss(@Nullable final String value) {
        // Linear scan over values(). For example, a read string "FOO" matches no constant and
        // leaves tss null, so the fallback applies. A null string also matches nothing, because
        // name() is never null.
        TssOptInOut tss = null;
        for (final TssOptInOut option : TssOptInOut.values()) {
            if (Intrinsics.areEqual(option.name(), value)) {
                tss = option;
                break;
            }
        }
        return tss != null ? tss : TssOptInOut.NO_TSS_OPT_IN_OUT_DECISION;
    }

    /**
     * Android looks up this public static CREATOR field by name to rebuild instances from a
     * Parcel.
     */
    public static final ParcelCreator CREATOR = new ParcelCreator();

    public static final class ParcelCreator implements Parcelable.Creator<CashRegisterSettingsImpl> {
        private ParcelCreator() {
        }

        @Override
        public CashRegisterSettingsImpl createFromParcel(@NonNull final Parcel parcel) {
            return new CashRegisterSettingsImpl(parcel);
        }

        @Override
        public CashRegisterSettingsImpl[] newArray(final int size) {
            return new CashRegisterSettingsImpl[size];
        }
    }
}
