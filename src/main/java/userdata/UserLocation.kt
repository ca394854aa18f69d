package userdata

import android.os.Parcelable

/**
 * Where the signed-in user's account is located. Carried by the auth model's UserInfo, which is Parcelable, so
 * this is too.
 */
interface UserLocation : Parcelable
