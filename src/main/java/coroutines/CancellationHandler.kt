/*
 * Interrupts the thread that created it when the job it is registered on calls back. An atomic
 * state keeps that interrupt from outliving dispose. install registers with the job, and invoke or
 * cancel moves the state from 0 to 2, interrupts the thread, then sets 3. dispose moves it from 0
 * to 1 and releases the registration, or clears the interrupt flag if cancel already ran.
 */
package coroutines

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater

internal class CancellationHandler(private val job: CoroutineJob)
    : (Throwable) -> Unit {

    private var handle: ActionSetLanguage? = null

    /**
     * Captured at construction, so cancel interrupts the creating thread, not the thread calling
     * cancel.
     */
    private val thread = Thread.currentThread()

    companion object {
        private val stateUpdater = AtomicIntegerFieldUpdater.newUpdater(
            CancellationHandler::class.java, "_state")
    }

    @Volatile
    private var _state: Int = 0
    /**
     * 0 -> working
     * 1 -> disposed
     * 2 -> interrupting the thread
     * 3 -> thread interrupted
     */

    private fun failIllegalState(state: Int): Nothing {
        throw IllegalStateException("Illegal state $state")
    }

    fun dispose() {
        while (true) {
            when (val s = stateUpdater.get(this)) {
                0 -> if (stateUpdater.compareAndSet(this, 0, 1)) {
                    handle?.dispose()
                    return
                }
                1 -> failIllegalState(1)
                // Spins because cancel sets 3 right after interrupting. Returning here could leave
                // the interrupt flag raised.
                2 -> continue
                3 -> {
                    // clear the interrupt flag raised by cancel()
                    Thread.interrupted()
                    return
                }

                else -> failIllegalState(s)
            }
        }
    }

    override fun invoke(cause: Throwable) {
        // Called back by the job this handler was registered on in install().
        cancel(cause)
    }

    /**
     * Only the first transition from 0 interrupts. Once disposed or cancelling, calls return
     * without effect.
     */
    fun cancel(cause: Throwable?) {
        while (true) {
            when (val s = stateUpdater.get(this)) {
                0 -> if (stateUpdater.compareAndSet(this, 0, 2)) {
                    thread.interrupt()
                    stateUpdater.set(this, 3)
                    return
                }

                1, 2, 3 -> return
                else -> failIllegalState(s)
            }
        }
    }

    /**
     * Must run before dispose, since handle is only set here, and state 1 from an earlier dispose
     * makes this loop throw.
     */
    fun install(){
        handle = job.invokeOnCompletion(true, true, this)
        while (true) {
            when (val s = stateUpdater.get(this)) {
                0 -> if (stateUpdater.compareAndSet(this, 0, 0)) {
                    return
                }

                2, 3 -> return
                else -> failIllegalState(s)
            }
        }
    }
}
