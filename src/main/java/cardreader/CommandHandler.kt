/*
 * Takes commands, returning a Boolean for each, and publishes reader events as an observable.
 */
package cardreader

import state.observable.Observable

interface CommandHandler {
    fun handle(command: Command2): Boolean
    val state: Observable<ReaderEvent>

    companion object
}
