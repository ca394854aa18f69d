package auth2

import app.lifecycle.LifecycleComponent

interface AuthClientSession : LifecycleComponent {


    suspend fun connect(client: ls.y_2)

    suspend fun disconnect(client: ls.y_2)

    companion object {

        // A Class reference for this interface that needs no reified type parameter.
        val interfaceClass: Class<AuthClientSession> = AuthClientSession::class.java
    }
}
