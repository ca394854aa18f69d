/*
 * Puts Android Uri parsing behind an injectable class.
 */
package com.fenvevo.base.common.network

import android.net.Uri
import javax.inject.Inject

class UriWrapper @Inject constructor() {

    fun clearQuery(url: String) = Uri.parse(url).buildUpon().clearQuery().build().toString()

    /**
     * Null when the string has no host part.
     */
    fun host(url: String) = Uri.parse(url).host

    fun parse(uriString: String): Uri = Uri.parse(uriString)
}
