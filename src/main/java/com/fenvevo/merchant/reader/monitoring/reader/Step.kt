/*
 * Fixed firmware download stages; each name becomes the logged step tag.
 */
package com.fenvevo.merchant.reader.monitoring.reader

sealed class Step(val name: String) {
    object Start : Step("start")
    object Success : Step("success")
    object Failed : Step("failed")
}
