/*
 * A start and stop contract in which start returns a Boolean result.
 */
package bluetooth.classic

interface Lifecycle {
    fun start(): Boolean

    fun stop()
}
