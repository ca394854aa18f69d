/*
 * Both flags are nullable and default to null when omitted.
 */
package quanetro

class RoofLightSettings(val roofLight: Boolean? = null,
                        val extraRoofLight: Boolean? = null)
