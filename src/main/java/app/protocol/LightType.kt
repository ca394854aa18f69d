/*
 * Internal light identifiers, each mapped to its own bit, from 0x01 for RoofLight up to 0x10 for
 * Light1.
 */
package app.protocol

internal enum class LightType {
    RoofLight,
    Light4,
    Light3,
    Light2,
    Light1;

    val value: Int
        get() = when (this) {
            RoofLight -> 0x01
            Light4 -> 0x02
            Light3 -> 0x04
            Light2 -> 0x08
            Light1 -> 0x10
        }

}
