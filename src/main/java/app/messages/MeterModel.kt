/*
 * Lists the supported meter hardware models; GeneralInformation.hardwareVersion holds one of them.
 */
package app.messages

enum class MeterModel {
    F1Plus, F3Plus, F1Embedded, M1, ForceOne, XOne, XOneAndroid, M1Mdt, M1Plus, F4;

    companion object
}
