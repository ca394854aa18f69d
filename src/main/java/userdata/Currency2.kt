package userdata

import android.os.Parcelable

/**
 * The currency of the signed-in user's account. Carried by the auth model's UserInfo, which is Parcelable, so
 * this is too.
 */
interface Currency2 : Parcelable
