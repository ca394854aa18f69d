/*
 * Contract for scheduling delayed tasks and for queuing tasks that report or signal their
 * completion.
 */
package app.ble.gatt

interface TaskScheduler2 {
	fun postDelayed(delay: Long, task: () -> Unit)
	fun onTaskFinished()
	fun enqueue(task: () -> Boolean)
	fun shutdown()
}
