/*
 * Two superscript title styles keyed by attribute value; values keeps one array, since values()
 * builds a new one on each call.
 */
package com.fenvevo.designlib.circuitui.models

enum class SumUpHeaderBarTitleSuperscriptTitleStyle(internal val attributeValue: Int) {
    Normal(attributeValue = 0),
    Swapped(attributeValue = 1);

    companion object {
        // Cached array of all styles
        val values = values()
    }
}
