/*
 * Adapts the auth client's Success/Failure result for a service URL lookup into a Kotlin Result.
 */
package auth2

import com.zalsavel.android.auth.TorlatroAuth
import com.zalsavel.android.auth.model.ServiceUrls
import com.zalsavel.android.core.data.result.Failure
import com.zalsavel.android.core.data.result.Success
import com.zalsavel.android.core.data.result.get
import com.zalsavel.android.core.data.result.onErrorResume

internal class TorlatroServiceUrlsProvider(
  private val auth: TorlatroAuth,
  ) : ServiceUrlsProvider {
  override fun fetchServiceUrls(service: String): Result<ServiceUrls> {
      // Success values are wrapped in Result.success, so the success branch carries a Kotlin
      // Result, while a Failure passes through unchanged.
      val serviceUrls = when (val result = auth.getServiceUrls(service)) {
          is Success -> Success(Result.success(result.value))
          is Failure -> result
      }
      // The failure's throwable becomes Result.failure, and get() unwraps the outcome so callers
      // receive one Result either way.
      return serviceUrls.onErrorResume { throwable -> Result.failure<ServiceUrls>(throwable) }.get()
  }

}
