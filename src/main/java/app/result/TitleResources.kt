/*
 * Holds two string resource ids: a title and a content description for learn-more.
 */
package app.result

import androidx.annotation.StringRes

class TitleResources(
    @StringRes val title: Int,
    @StringRes val learnMoreContentDesc: Int
)
