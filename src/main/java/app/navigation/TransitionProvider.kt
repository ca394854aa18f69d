package app.navigation

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.transition.Transition
import payment.reader.ReaderStateMachine

/**
 * Supplies screens and their transitions for the reader states it recognises.
 */
interface TransitionProvider {

    /**
     * Creates the transition used when entering [to] from [from]
     */
    fun createEnterTransition(
        context: Context,
        from: Class<out Fragment>?,
        to: Class<out Fragment>?,
    ): Transition?

    /**
     * Creates the transition used when leaving [from] for [to]
     */
    fun createExitTransition(
        context: Context,
        from: Class<out Fragment>?,
        to: Class<out Fragment>?,
    ): Transition?

    /**
     * Returns the screen class and its factory if [state] can be handled,
     * null otherwise
     */
    fun createTarget(
        context: Context,
        state: ReaderStateMachine.ReaderState,
    ): Pair<Class<out Fragment>, () -> Fragment>?

}
