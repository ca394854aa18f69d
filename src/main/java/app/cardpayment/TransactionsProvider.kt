package app.cardpayment

import ui.EventsLoop
import app.logging3.Logger as Logger2

val Logger2.Companion.TransactionsManager: Logger2 by lazy { Logger2.create("TransactionsManager") }

internal val transactionsStore: Lazy<EventsLoop> = lazy { EventsLoop.create("transactions") }
