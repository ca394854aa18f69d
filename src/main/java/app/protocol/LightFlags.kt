/*
 * Encodes roof light settings as two bytes: first a mask of the lights that have a value, then a
 * mask of those set to true, so a light set to false sets only its enable bit and a null light
 * sets neither.
 */
package app.protocol

import quanetro.RoofLightSettings

fun RoofLightSettings.toFlagBytes(): ByteArray {
    val enableBitMask = listOfNotNull(
        roofLight?.let { LightType.RoofLight.value },
        extraRoofLight?.let { LightType.Light4.value }
    ).sum()
    val lightBitMask = listOfNotNull(
        roofLight?.let { if (it) LightType.RoofLight.value else 0 },
        extraRoofLight?.let { if (it) LightType.Light4.value else 0 }
    ).sum()
    return byteArrayOf(enableBitMask.toByte(), lightBitMask.toByte())
}
