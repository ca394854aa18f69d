/*
 * Supported countries; DeviceInfo.isNorway compares its country against Norway.
 */
package app.protocol

enum class Country {
    Sweden,
    Norway,
    Finland;

    companion object
}
