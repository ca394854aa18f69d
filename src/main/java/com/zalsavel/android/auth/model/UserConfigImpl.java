/*
 * Holds one user's UserInfoImpl, a TransactionConfigImpl and two strings, and lets Android carry
 * them in a Parcel. The four-argument constructor rejects any null. writeToParcel writes user
 * info, the two strings, then the transaction config, and the Parcel constructor reads them back
 * in that same order, failing on any null. Android rebuilds instances through CREATOR, and
 * equality and hashing cover all four values.
 */
package com.zalsavel.android.auth.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class UserConfigImpl implements UserConfig {

    private final UserInfoImpl userInfo;

    private final String userInfoHash;

    private final String transactionConfigHash;

    private final TransactionConfigImpl transactionConfig;

    /**
     * Each argument must be non-null; Intrinsics throws on the first null it meets and names that
     * parameter.
     */
    public UserConfigImpl(UserInfoImpl userInfo, String userInfoHash, String transactionConfigHash, TransactionConfigImpl transactionConfig) {
        Intrinsics.checkNotNullParameter(userInfo, "userInfo");
        Intrinsics.checkNotNullParameter(userInfoHash, "userInfoHash");
        Intrinsics.checkNotNullParameter(transactionConfigHash, "transactionConfigHash");
        Intrinsics.checkNotNullParameter(transactionConfig, "transactionConfig");
        this.userInfo = userInfo;
        this.userInfoHash = userInfoHash;
        this.transactionConfigHash = transactionConfigHash;
        this.transactionConfig = transactionConfig;
    }

    @Override
    public TransactionConfigImpl getTransactionConfig() {
        return this.transactionConfig;
    }

    @Override
    public UserInfoImpl getUserInfo() {
        return this.userInfo;
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof UserConfigImpl) {
            final UserConfigImpl otherUserConfig = (UserConfigImpl) other;
            // Compares through the getters, where getUserUuid yields userInfoHash and getUserName
            // yields transactionConfigHash, so all four fields take part; nested objects use their
            // own equals.
            return Intrinsics.areEqual(otherUserConfig.getUserInfo(), getUserInfo()) && Intrinsics.areEqual(otherUserConfig.getUserUuid(), getUserUuid()) && Intrinsics.areEqual(otherUserConfig.getUserName(), getUserName()) && Intrinsics.areEqual(otherUserConfig.getTransactionConfig(), getTransactionConfig());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the same four values that equals compares, so equal instances get equal hash
        // codes.
        return Objects.hash(getUserInfo(), getUserUuid(), getUserName(), getTransactionConfig());
    }

    @Override
    public String getUserUuid() {
        // Returns the userInfoHash constructor argument, which is the second value in the parcel.
        return userInfoHash;
    }

    @Override
    public String getUserName() {
        // Returns the transactionConfigHash constructor argument, which is the third value in the
        // parcel.
        return transactionConfigHash;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        // This write order is the wire format the Parcel constructor reads back, so adding or
        // moving a write needs the same change there.
        parcel.writeParcelable(getUserInfo(), flags);
        parcel.writeString(getUserUuid());
        parcel.writeString(getUserName());
        parcel.writeParcelable(getTransactionConfig(), flags);
    }

    /**
     * Rebuilds an instance from what writeToParcel wrote; a null for any value ends in an
     * exception from Intrinsics.checkNotNull, not in a partly null object.
     */
    public UserConfigImpl(Parcel parcel) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        // Each nested parcelable is read with its own class's loader, so its CREATOR can be found.
        UserInfoImpl userInfo = parcel.readParcelable(UserInfoImpl.class.getClassLoader());
        Intrinsics.checkNotNull(userInfo);
        String userInfoHash = parcel.readString();
        Intrinsics.checkNotNull(userInfoHash);
        String transactionConfigHash = parcel.readString();
        Intrinsics.checkNotNull(transactionConfigHash);
        TransactionConfigImpl transactionConfig = parcel.readParcelable(TransactionConfigImpl.class.getClassLoader());
        Intrinsics.checkNotNull(transactionConfig);
        this.userInfo = userInfo;
        this.userInfoHash = userInfoHash;
        this.transactionConfigHash = transactionConfigHash;
        this.transactionConfig = transactionConfig;
    }

    public static final class Creator implements Parcelable.Creator<UserConfigImpl> {

        private Creator() {

        }

        @Override
        public UserConfigImpl createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            return new UserConfigImpl(parcel);
        }

        @Override
        public UserConfigImpl[] newArray(int size) {
            return new UserConfigImpl[size];
        }

        public Creator(DefaultConstructorMarker defaultconstructormarker) {
            this();
        }
    }

    /**
     * Android looks up this public static field by the name CREATOR when it unparcels
     * UserConfigImpl.
     */
    public static final Creator CREATOR = new Creator(null);

}
