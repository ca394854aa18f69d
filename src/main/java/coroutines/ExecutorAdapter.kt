/*
 * Executor that carries a mutable, nullable dispatcher reference.
 */
package coroutines

import java.util.concurrent.Executor

internal class ExecutorAdapter : Executor {
    @JvmField
    var dispatcher: ActionPrintStarted? = null

    override fun execute(command: Runnable) {
    }
}
