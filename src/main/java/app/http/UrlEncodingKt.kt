/*
 * Form-encodes a string as UTF-8, turning spaces into plus signs.
 */
package app.http

import java.net.URLEncoder

internal fun String.urlEncode() = URLEncoder.encode(this, Charsets.UTF_8.name())!!
