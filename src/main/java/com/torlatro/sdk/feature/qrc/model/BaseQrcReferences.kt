package com.torlatro.sdk.feature.qrc.model

import android.os.Parcelable
import tip.base.TipItem

/**
 * A mutable string-to-string map that is also a tip item and is parcelable.
 */
interface BaseQrcReferences : MutableMap<String, String>, TipItem, Parcelable {
}
