/*
 * Picks the screen for a reader state by asking each provider in list order, so list order sets
 * priority. The first provider that returns a target wins, and it also supplies both the enter and
 * the exit transition.
 */
package app.navigation

import android.content.Context
import androidx.fragment.app.Fragment
import com.torlatro.sdk.feature.cardreader.ui.payment.PaymentScreenFactory
import payment.reader.ReaderStateMachine

internal class TransitionResolver(private val providers: List<TransitionProvider>) : PaymentScreenFactory {

    override fun createScreen(
        context: Context,
        current: Class<out Fragment>?,
        state: ReaderStateMachine.ReaderState,
    ): TransitionTarget? {
        val (provider: TransitionProvider, target: Pair<Class<out Fragment>, () -> Fragment>) =
            providers.firstNotNullOfOrNull { provider ->
                val transitionTarget = provider.createTarget(context, state)
                transitionTarget?.let { provider to it }
            } ?: return null
        val enterTransition = provider.createEnterTransition(context, current, target.first)

        return TransitionTarget(
            tag = target.first,
            factory = target.second,
            enterTransition = enterTransition,
            exitTransition = { toScreen ->
                provider.createExitTransition(context, target.first, toScreen)
            },
        )
    }
}
