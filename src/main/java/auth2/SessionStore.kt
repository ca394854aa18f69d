/*
 * Holds process-wide state: one shared UserConfigHolder and the set of LoginState live data
 * registered by providers. Volatile makes reassignment of either field visible across threads.
 */
package auth2

import androidx.lifecycle.MutableLiveData
import com.zalsavel.android.auth.dto.ClientInfo
import device.DeviceInfo

object SessionStore {

    @Volatile
    var session: UserConfigHolder? = null

    @Volatile
    var listeners: MutableSet<MutableLiveData<LoginState>> = mutableSetOf()

    /**
     * A null manufacturer or model becomes an empty string through orEmpty, and the platform field
     * is fixed to ANDROID.
     */
    fun createClientInfo(deviceInfo: DeviceInfo): ClientInfo {
        return ClientInfo(
            deviceInfo.getManufacturer().orEmpty(),
            deviceInfo.getModel().orEmpty(),
            "ANDROID",
            deviceInfo.getLocaleString(),
            "",
            deviceInfo.getApiLevel(),
            deviceInfo.getAppVersion(),
            "",
            deviceInfo.getDeviceId()
        )
    }
}
