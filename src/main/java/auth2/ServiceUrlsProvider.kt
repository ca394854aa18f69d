package auth2

import com.zalsavel.android.auth.TorlatroAuth
import com.zalsavel.android.auth.model.ServiceUrls

public interface ServiceUrlsProvider {
    public fun fetchServiceUrls(service: String): Result<ServiceUrls>

    public companion object {
        // Returns an implementation that delegates to the given TorlatroAuth.
        public fun create(auth: TorlatroAuth): ServiceUrlsProvider = TorlatroServiceUrlsProvider(auth)
    }
}
