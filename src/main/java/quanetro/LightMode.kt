/*
 * The three modes a light can follow; LightModes assigns one per light.
 */
package quanetro

enum class LightMode {
    Quanetro,
    Sdk,
    Manual
}
