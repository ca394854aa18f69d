/*
 * Holds OAuth tokens, expiry and scopes, parcelled by writing fields in an order the Parcel
 * constructor reads back.
 */
package com.zalsavel.android.auth.model

import android.os.Parcel
import android.os.Parcelable
import java.util.Date

/**
 * The default expirationDate lies one second before construction, so a default instance starts
 * already expired.
 */
data class OAuthTokens(
    val accessToken: String? = null,
    val refreshToken: String? = null,
    val expirationDate: Date = Date(System.currentTimeMillis() - 1000),
    val scopes: List<String> = listOf()
) : Parcelable {
    /**
     * A null date read back becomes the current time, and a null scope list becomes empty.
     */
    constructor(
        parcel: Parcel
    ) : this(
        parcel.readString(),
        parcel.readString(),
        Date::class.java.cast(parcel.readSerializable()) ?: Date(),
        parcel.createStringArrayList() ?: listOf()
    )

    override fun describeContents() = 0

    override fun writeToParcel(
        parcel: Parcel,
        flags: Int
    ) {
        parcel.writeString(accessToken)
        parcel.writeString(refreshToken)
        parcel.writeSerializable(expirationDate)
        parcel.writeStringList(scopes)
    }

    companion object CREATOR : Parcelable.Creator<OAuthTokens> {
        override fun createFromParcel(parcel: Parcel): OAuthTokens = OAuthTokens(parcel)

        override fun newArray(size: Int): Array<OAuthTokens?> = arrayOfNulls(size)
    }
}
