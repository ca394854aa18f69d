/*
 * Runs queued tasks one at a time on a Handler's thread. enqueue posts a drain only when the queue
 * was empty before the add. A task that returns true is done at once, and the next drain is
 * posted. A task that returns false keeps busy set until onTaskFinished, called on the looper
 * thread, clears it and drains again. shutdown drops the handler and quits its looper, after which
 * posts are ignored.
 */
package app.ble.gatt

import android.os.Handler
import java.util.ArrayDeque
import java.util.Queue

class HandlerTaskScheduler(@Volatile private var handler: Handler?) : TaskScheduler2 {
	private val taskQueue: Queue<() -> Boolean> = ArrayDeque<() -> Boolean>()
	private var busy: Boolean = false

	private fun runTask(task: () -> Unit) = task()

	private fun drainQueue() {
		if (busy) return
		synchronized(taskQueue) { taskQueue.poll() }?.let { task ->
			busy = true
			val finished = task.invoke()
			if (finished) { busy = false; handler?.post { drainQueue() } }
		}
	}

	override fun postDelayed(delay: Long, task: () -> Unit) {
		handler?.postDelayed({ runTask(task) }, delay)
	}

	override fun onTaskFinished() {
		handler?.run {
			if (Thread.currentThread() != looper.thread) throw AssertionError()
			busy = false
			drainQueue()
		}
	}

	override fun enqueue(task: () -> Boolean) {
		if (synchronized(taskQueue) {
				taskQueue.add(task)
				taskQueue.size == 1
			}
		) handler?.post { drainQueue() }
	}

	override fun shutdown() {
		handler.also { handler = null }?.looper?.quit()
	}
}
