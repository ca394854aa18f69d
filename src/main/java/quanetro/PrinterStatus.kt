/*
 * Enumerates six printer states; declaration order fixes each constant's ordinal.
 */
package quanetro

enum class PrinterStatus {
    READY,
    OUT_OF_PAPER,
    BUSY,
    POWER_OFF,
    LEVER_IS_OPEN,
    NOT_RESPONDING
}
