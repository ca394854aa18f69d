/*
 * View model for the QR-code activation flow. All its behaviour comes from ActivationViewModel,
 * and the nested Factory resolves its dependencies from the ServiceLocator.
 */
package app.activation.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import locator.ServiceKey
import locator.ServiceLocator
import ids.newUuid
import info.InfoProvider
import java.util.UUID
import payment.analytics.ActivationReporter
import qrc.activation.QrcActivationModule
import ui.activation.ActivationViewModel

internal class QrcActivationViewModel(
    id: UUID,
    activationReporter: ActivationReporter,
    infoProvider: InfoProvider,
    module: QrcActivationModule,
) : ActivationViewModel(
        id,
        activationReporter,
        infoProvider,
        module,
    ) {
    class Factory : ViewModelProvider.Factory {
        /**
         * modelClass is not checked, so this factory is only for QrcActivationViewModel requests.
         * Each call makes a new id and resolves three services keyed by their class and
         * venmoLabel.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            val id = newUuid()
            val locator = ServiceLocator
            val infoProvider: Lazy<InfoProvider> =
                lazy { locator.resolve(ServiceKey(InfoProvider::class.java, venmoLabel), null) }
            val module: Lazy<QrcActivationModule> =
                lazy { locator.resolve(ServiceKey(QrcActivationModule::class.java, venmoLabel), null) }
            val activationReporter: Lazy<ActivationReporter> =
                lazy { locator.resolve(ServiceKey(ActivationReporter::class.java, venmoLabel)) { listOf(id) } }
            // Reading each value in argument order resolves the reporter first, then the info
            // provider, then the module.
            return QrcActivationViewModel(
                id,
                activationReporter.value,
                infoProvider.value,
                module.value,
            ) as T
        }
    }
}
