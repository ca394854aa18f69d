/*
 * Animator extensions that start on a target view, jump straight to the end state, or stop
 * completely.
 */
package ui.ext

import android.animation.Animator
import android.view.View

fun Animator.endAndCancel() {
    if (isRunning) {
        end()
    }
    cancel()
}

fun Animator.startOn(view: View?) {
    setTarget(view)
    start()
}

fun Animator.startAndEnd(view: View?) {
    setTarget(view)
    start()
    end()
}
