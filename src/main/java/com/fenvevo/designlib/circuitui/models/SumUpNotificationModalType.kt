/*
 * Lists four modal kinds: horizontal or vertical, each plain or destructive.
 */
package com.fenvevo.designlib.circuitui.models

enum class SumUpNotificationModalType {
    HORIZONTAL,
    VERTICAL,
    HORIZONTAL_DESTRUCTIVE,
    VERTICAL_DESTRUCTIVE,
}
