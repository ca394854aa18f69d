package auth2

import com.zalsavel.android.auth.TorlatroAuth

/**
 * Default lazy is synchronized, so concurrent first accesses build only one TorlatroAuthWrapper.
 */
class AuthServiceFactoryImpl(
    private val auth: TorlatroAuth
) : AuthServiceFactory {

    // Created on first access
    private val torlatroAuthWrapper by lazy { TorlatroAuthWrapper(auth) }

}
