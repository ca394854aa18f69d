/*
 * Holds the string resource id for the completion screen's title.
 */
package app.result

import androidx.annotation.StringRes

class CompletionContent constructor(@StringRes val approvedTitle: Int)
