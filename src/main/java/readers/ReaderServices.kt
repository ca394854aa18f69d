/*
 * Holds one logger and two event loops, each built on first access by lazy and then shared, and
 * exposes them as companion extension properties.
 */
package readers

import ui.EventsLoop
import app.logging3.Logger as Logger2

private val readersManagerLazy = lazy { Logger2.create("ReadersManager") }
private val readersLazy = lazy { EventsLoop.create("readers-manager") }
private val transportLazy = lazy { EventsLoop.create("readers-transport") }

val EventsLoop.Companion.readers: EventsLoop
    get() = readersLazy.value

val Logger2.Companion.ReadersManager: Logger2
    get() = readersManagerLazy.value

val EventsLoop.Companion.transport: EventsLoop
    get() = transportLazy.value
