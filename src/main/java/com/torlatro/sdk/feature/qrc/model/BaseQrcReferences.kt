package com.torlatro.sdk.feature.qrc.model

import android.os.Parcelable
import tip.base.TipItem

/**
 * A read-only string-to-string map that is also a tip item and is parcelable.
 */
interface BaseQrcReferences : Map<String, String>, TipItem, Parcelable {
}
