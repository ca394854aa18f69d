/*
 * Lifecycle component that requests a list of prerequisites and exposes a permission store. Its
 * companion holds the interface's Class token.
 */
package permission

import com.torlatro.sdk.core.permission.Prerequisite
import app.lifecycle.LifecycleComponent
import permissions.requirements.PermissionRequester as PermissionStore

interface PermissionRequester : LifecycleComponent {
    companion object {
        val componentClass: Class<PermissionRequester> = PermissionRequester::class.java
    }

    val store: PermissionStore
    suspend fun requestPrerequisites(requested: List<Prerequisite>): List<Prerequisite>
}
