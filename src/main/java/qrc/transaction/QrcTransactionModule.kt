/*
 * Turns a checkout into a cold stream of session states. scheduleTransaction reads the
 * organization and currency from the user module and builds checkout info. It then asks the
 * injected factory for a session and relays that session's state changes, each paired with the
 * session. The work runs on the IO dispatcher. Without user data, it emits a single
 * NotAuthenticated failure and ends.
 */
package qrc.transaction

import app.user.UserModule
import com.torlatro.sdk.feature.qrc.model.QrcCheckout
import com.torlatro.sdk.feature.qrc.transaction.PaymentInfo
import kotlinx.coroutines.Dispatchers
import logging.LogTagged
import logging.i
import okhttp3.OkHttpClient
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import java.util.Currency
import java.util.UUID

internal class QrcTransactionModule(
    private val userModule: UserModule,
    okHttpClient: OkHttpClient,
    private val transactionFactory: (checkoutInfo: ReferencedCheckoutInfo) -> QrcSession
) : LogTagged {

    /**
     * Returns null when the user has no organization UUID or no currency, which scheduleTransaction
     * treats as not authenticated.
     */
    private fun buildPaymentInfo(): PaymentInfo? {

        val organization = userModule.organizationUUID
        val currencyName = userModule.currency?.name
        if (organization != null && currencyName != null) {
            // Currency.getInstance throws IllegalArgumentException for a name that is not an ISO
            // 4217 code, and that exception would fail the collecting flow.
            val currency = Currency.getInstance(currencyName)
            return PaymentInfo(
                currency = currency,
                organization = organization
            )
        }

        return null
    }

    private fun performTransaction(
        info: PaymentInfo,
        transaction: QrcSession
    ): Flow<QrcSession.SessionState> = flow {

        val holder = SessionStateObserver()

        // The holder is registered before Start is dispatched, so it can see the states that the
        // start produces.
        transaction.state.observe(holder)
        transaction.dispatch(QrcSession.Action.Start)
        // The observer is removed in the block given to onCompletion.
        emitAll(
            holder.eventFlow.onCompletion { transaction.state.removeObserver(holder) }
        )
    }

    fun scheduleTransaction(
        id: UUID,
        checkout: QrcCheckout,
        reference: String
    ): Flow<TransactionFlow> {
        // Nothing runs until collection, and each collector gets its own session from the factory.
        return flow {


            val info = buildPaymentInfo()
            i("Schedule transaction for: $info")
            if (info == null) {
                i("notAuthenticatedTransaction($id)")
                // Emits one Failed state with no session attached, then completes.
                emit(createFlow(id))
                return@flow
            }

            val checkoutInfo = CheckoutInfo(
                id = id,
                currency = info.currency,
                organization = info.organization,
                checkout = checkout,
                reference = reference
            )
            val session = transactionFactory(checkoutInfo)

            // Each state is paired with its session so collectors can act on the session directly.
            emitAll(
                performTransaction(info, session)
                    .map { TransactionFlow(it, session) }
            )
        }.flowOn(Dispatchers.IO)
    }
}
