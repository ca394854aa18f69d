package gardaria.quanetro

import quanetro.Tariff2

/**
 * Special value tokens.
 * On the wire these are 0x3C ('<'), 0x3D ('='), 0x3E ('>').
 * As Tariff2 values they use the reserved ids 97..99.
 */
internal object SpecialValues {
    /**
     * ValueMappingKt converts these ids to and from bytes. Keep both files in step.
     */
    val lessThanToken: Tariff2 = Tariff2(97, true)
    val equalsToken: Tariff2 = Tariff2(98, true)
    val greaterThanToken: Tariff2 = Tariff2(99, true)
}
