package quanetro

/**
 * By default the roof light follows the quanetro and the extra light is manual.
 */
class LightModes(
        val roofLightMode: LightMode = LightMode.Quanetro,
        val extraLightMode: LightMode = LightMode.Manual
)
