/*
 * Hardware models that DeviceInfo can hold and print.
 */
package app.protocol

enum class HardwareModel {
    SVE06,
    SVM05,
    NOR05,
    ;

    companion object
}
