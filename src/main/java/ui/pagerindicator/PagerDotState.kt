/*
 * The display states a pager dot can take, each with a numeric value.
 */
package ui.pagerindicator

enum class PagerDotState(private val value: Int) {
    NORMAL(0),
    SELECTED(1),
    EDGE(2),
    HIDDEN(3);

    companion object
}
