package app.user

import com.torlatro.android.entities.CountryId
import com.torlatro.android.entities.CurrencyId
import com.torlatro.android.entities.TransactionConfig
import com.torlatro.android.entities.UserConfig
import com.torlatro.android.entities.UserInfo
import app.lifecycle.LifecycleComponent

/**
 * The signed-in user's details for the feature modules. [userConfigSource] is asked on every read,
 * so the answers follow a login, logout or account change; all are null while nobody is signed in.
 */
class UserModule(private val userConfigSource: () -> UserConfig?) : LifecycleComponent {

    val userInfo: UserInfo?
        get() = userConfigSource()?.userInfo

    val transactionConfig: TransactionConfig?
        get() = userConfigSource()?.transactionConfig

    val organizationUUID: String?
        get() = userInfo?.organizationUUID

    val currency: CurrencyId?
        get() = userInfo?.currency

    fun getCountryId(): CountryId? = userInfo?.countryId

    override fun start() = LifecycleComponent.LifecycleDefaults.start(this)

    override fun stop() = LifecycleComponent.LifecycleDefaults.stop(this)
}
