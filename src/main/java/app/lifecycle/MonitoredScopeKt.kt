/*
 * Adds DefaultScopes' logging handler to a scope, replacing any exception handler it already had.
 */
package app.lifecycle

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.plus

fun CoroutineScope.asMonitored(): CoroutineScope =
    this + DefaultScopes.getLoggingHandler()
