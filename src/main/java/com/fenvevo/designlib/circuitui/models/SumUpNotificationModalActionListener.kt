/*
 * A single-method callback for a notification modal's action, so Kotlin callers can pass a lambda.
 */
package com.fenvevo.designlib.circuitui.models

fun interface SumUpNotificationModalActionListener {
    fun onAction()
}
