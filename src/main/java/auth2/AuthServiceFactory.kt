/*
 * createFactory returns an AuthServiceFactoryImpl wrapping the given TorlatroAuth.
 */
package auth2

import com.zalsavel.android.auth.TorlatroAuth

interface AuthServiceFactory {

    companion object {

        fun createFactory(auth: TorlatroAuth): AuthServiceFactory {
            return AuthServiceFactoryImpl(auth)
        }
    }
}
