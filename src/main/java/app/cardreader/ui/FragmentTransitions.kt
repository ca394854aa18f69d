/*
 * Builds a fragment transaction between two screens and sets its transition, letting either side
 * take part through ReaderTransitionHost. The origin is told its destination and gets placeholder
 * shared elements for its names. The destination is notified from the origin's class once the
 * transaction is committed. With no origin, a close transition is used instead. The caller still
 * adds the fragment and commits.
 */
package app.cardreader.ui

import android.content.Context
import android.view.View
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

internal fun FragmentManager.beginTransition(
    context: Context,
    origin: Fragment?,
    destination: Fragment,
    onGetTransition: (
        originClass: Class<out Fragment>,
        destinationClass: Class<out Fragment>
    ) -> Int
): FragmentTransaction {
    return beginTransaction().apply {
        if (origin != null) {
            (origin as? ReaderTransitionHost)?.let {
                it.prepareTransitionTo(destination::class.java)
                // Ensure all shared elements has place holders before starting the transaction
                for (name in it.sharedElementNames) {
                    // Each placeholder is a detached view that exists only to carry the transition
                    // name, so the transaction has a shared element registered for every name.
                    View(context).apply {
                        ViewCompat.setTransitionName(this, name)
                        addSharedElement(this, name)
                    }
                }
            }
            if (destination is ReaderTransitionHost) {
                // runOnCommit runs the callback only after the transaction has been committed and
                // executed, not while it is being built.
                runOnCommit {
                    destination.onTransitionFrom(origin::class.java)
                }
            }
            val transition = onGetTransition(origin::class.java, destination::class.java)
            // A callback result of 0 means no transition; the transaction then keeps its default.
            if (transition != 0) {
                setTransition(transition)
            }
        } else {
            // Without an origin, the change is treated as closing a screen.
            setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
        }
        // With overlap disabled, the destination's enter and return transitions wait for the other
        // side's transitions to finish rather than running alongside them.
        destination.allowEnterTransitionOverlap = false
        destination.allowReturnTransitionOverlap = false
        setReorderingAllowed(true)
    }
}
