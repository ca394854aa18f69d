/*
 * Coroutine that is also a Runnable. When run, it resumes with the result of delay for timeMillis
 * in its context, and it adds timeMillis to its name.
 */
package coroutines

import internals.AbstractCoroutine
import kotlin.coroutines.Continuation

internal class DelayedCoroutine<in U, T : U>(
        @JvmField val timeMillis: Long,
        uCont: Continuation<U>
): AbstractCoroutine<T>(uCont.context, uCont),
        Runnable {

    override fun run() {
        resume(delay(timeMillis, delayOf(context), this))
    }

    override fun nameString(): String =
            "${super.nameString()}(timeMillis=$timeMillis)"
}
