package app.cardpayment

import ui.EventsLoop
import app.logging3.Logger2

val Logger2.LogConfig.TransactionsManager: Logger2 by lazy { Logger2.create("TransactionsManager") }

internal val transactionsStore: Lazy<EventsLoop> = lazy { EventsLoop.create("transactions") }
