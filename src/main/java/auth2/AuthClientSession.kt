/*
 * A lifecycle component that connects and disconnects an OkHttpClient through suspend calls;
 * interfaceClass exposes its Java class.
 */
package auth2

import app.lifecycle.LifecycleComponent

interface AuthClientSession : LifecycleComponent {


    suspend fun connect(client: okhttp3.OkHttpClient)

    suspend fun disconnect(client: okhttp3.OkHttpClient)

    companion object {

        val interfaceClass: Class<AuthClientSession> = AuthClientSession::class.java
    }
}
