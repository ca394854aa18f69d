/*
 * Immutable holder of one TssVersion that is parcelled as the constant's name. Reading back is
 * strict: findVersion throws NoSuchElementException when the stored string matches no constant. So
 * a parcel written under a renamed or removed constant cannot be restored. Equality compares enum
 * identity against any CashRegisterTss implementation.
 */
package com.zalsavel.android.auth.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.NoSuchElementException;
import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;

import com.torlatro.android.entities.TssVersion;

public final class CashRegisterTssImpl implements CashRegisterTss {

    @NonNull
    private final TssVersion version;

    public CashRegisterTssImpl(@NonNull final TssVersion version) {
        this.version = version;
    }

    @Override
    @NonNull
    public TssVersion getVersion() {
        return version;
    }

    @Override
    public boolean equals(final Object other) {
        return other instanceof CashRegisterTss
                && ((CashRegisterTss) other).getVersion() == getVersion();
    }

    @Override
    public int hashCode() {
        return Objects.hash(getVersion());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull final Parcel dest, final int flags) {
        dest.writeString(getVersion().name());
    }

    public CashRegisterTssImpl(@NonNull final Parcel parcel) {
        this(findVersion(parcel.readString()));
    }

    @NonNull
    private static TssVersion findVersion(@Nullable final String value) {
        // Returns the first constant whose name() equals the string. A null string never matches,
        // because name() is never null, so it ends at the throw.
        for (final TssVersion version : TssVersion.values()) {
            if (Intrinsics.areEqual(version.name(), value)) {
                return version;
            }
        }
        // There is no default value here; the exception propagates out of createFromParcel to its
        // caller.
        throw new NoSuchElementException("Array contains no element matching the predicate.");
    }

    /**
     * Android looks up this public static CREATOR field by name when it unparcels.
     */
    public static final ParcelCreator CREATOR = new ParcelCreator();

    public static final class ParcelCreator implements Parcelable.Creator<CashRegisterTssImpl> {
        private ParcelCreator() {
        }

        @Override
        public CashRegisterTssImpl createFromParcel(@NonNull final Parcel parcel) {
            return new CashRegisterTssImpl(parcel);
        }

        @Override
        public CashRegisterTssImpl[] newArray(final int size) {
            return new CashRegisterTssImpl[size];
        }
    }
}
