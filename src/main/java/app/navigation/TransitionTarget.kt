/*
 * Holds a screen class used as its tag, the factory that builds it, its enter transition and a
 * function giving the exit transition for a next screen.
 */
package app.navigation

import androidx.fragment.app.Fragment
import androidx.transition.Transition

class TransitionTarget(
    val tag: Class<out Fragment>,
    val factory: () -> Fragment,
    val enterTransition: Transition?,
    val exitTransition: (toScreen: Class<out Fragment>) -> Transition?,
)
