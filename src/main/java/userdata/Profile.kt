package userdata

import android.os.Parcelable

/**
 * The profile of the signed-in user. Carried by the auth model's UserInfo, which is Parcelable, so
 * this is too.
 */
interface Profile : Parcelable
