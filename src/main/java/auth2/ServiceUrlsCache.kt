/*
 * Immutable pair of a string list and service URLs; data class equality compares both.
 */
package auth2

import com.zalsavel.android.auth.model.ServiceUrls

data class ServiceUrlsCache(
  val list: List<String>,
  val urls: ServiceUrls,
)
