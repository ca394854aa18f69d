/*
 * Keeps a list of prerequisites and publishes it through LiveData. initRequirements stores the
 * list once. If the connection type is still Unknown, it watches the connection flow until a
 * metered or unmetered network appears, then refreshes the list. Permission results and checks go
 * to the permissions object's store.
 */
package permissions.requirements

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import app.lifecycle.asMonitored
import app.network.ConnectionType
import app.network.HttpClientFactory
import com.torlatro.sdk.core.permission.Prerequisite
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import permission.PermissionRequester

class RequirementsViewModel(private val permissions: PermissionRequester, private val networkModule: HttpClientFactory) : ViewModel() {

    class RequirementsViewModelFactory(private val permissions: PermissionRequester, private val networkModule: HttpClientFactory) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // Ignores modelClass and always builds this ViewModel through an unchecked cast.
            return RequirementsViewModel(permissions, networkModule) as T
        }
    }

    private lateinit var prerequisites: List<Prerequisite>
    private val permissionChecker = permissions.store
    private val scope: CoroutineScope = viewModelScope.asMonitored()

    private val requirementsData = MutableLiveData<List<Prerequisite>>()
    fun getRequirements(): LiveData<List<Prerequisite>> = requirementsData

    fun initRequirements(originalRequirements: List<Prerequisite>) {
        // Later calls keep the existing list and start no further monitoring.
        if (!::prerequisites.isInitialized) {
            prerequisites = originalRequirements.toMutableList()
            if (networkModule.connectionType == ConnectionType.Unknown) {
                monitorNetworkConnection()
            }
        }
    }

    fun isPermissionGranted(permission: Prerequisite.Permission) = permissionChecker.hasPermission(permission)

    private var monitorJob: Job? = null

    // Refreshes the prerequisites once a network connection becomes available
    fun monitorNetworkConnection() {
        // Cancelling any previous job keeps only one collector running.
        monitorJob?.cancel()
        monitorJob = scope.launch {
            networkModule.getConnectionTypeFlow().collect {
                if (it == ConnectionType.Unmetered || it == ConnectionType.Metered) {
                    updatePrerequisites()
                    // Stops collecting after the first connected value, so the refresh runs once;
                    // updatePrerequisites launches its own coroutine, which this cancel does not
                    // stop.
                    monitorJob?.cancel()
                }
            }
        }
    }

    fun saveRequestPermissionResult(result: Map<String, Boolean>) {
        // Runs on Dispatchers.Default, off the caller's thread.
        scope.launch(Dispatchers.Default) { permissionChecker.requestPermissions(result) }
    }

    fun updatePrerequisites() {
        scope.launch {
            prerequisites = permissions.requestPrerequisites(prerequisites)
            // postValue hands the value to the main thread, so observers update whichever
            // dispatcher ran this coroutine.
            requirementsData.postValue(prerequisites)
        }
    }
}
