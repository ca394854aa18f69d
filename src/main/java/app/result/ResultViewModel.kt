/*
 * Keeps three mutable flags for a result screen in a ViewModel, so they outlive configuration
 * changes.
 */
package app.result

import androidx.lifecycle.ViewModel

class ResultViewModel : ViewModel() {
    var ready: Boolean = false

    var loading: Boolean = false

    var dismissed: Boolean = false
}
