/*
 * Holds what is known about a device: its name, hardware model, country and feature flags D to I.
 * All of these can only be set from inside the class. Each feature method or property returns one
 * flag unchanged, and isNorway checks the country.
 */
package app.protocol

class DeviceInfo {
    var name: String? = null
        private set
    var model: HardwareModel? = null
        private set
    var country: Country? = null
        private set
    var isFlagD = false
        private set
    var isFlagE = false
        private set
    var isFlagF = false
        private set
    var isFlagG = false
        private set
    var isFlagH = false
        private set
    var isFlagI = false
        private set
    /**
     * Nullable, unlike the flags, so null here is a third state distinct from false.
     */
    var supportsEmptyShifts: Boolean? = null
        private set
    val isNorway: Boolean
        get() = country == Country.Norway

    /**
     * The firmware features the meter API asks about, each read from one of the feature flags
     * D to I.
     */
    fun supportsTripDetails(): Boolean = isFlagD
    fun supportsExtendedShifts(): Boolean = isFlagE
    fun hasShiftList(): Boolean = isFlagF
    val hasCarNumber: Boolean
        get() = isFlagG
    fun supportsEmptiedShifts(): Boolean = isFlagH
    val isPending: Boolean
        get() = isFlagI

    /**
     * Prints only the model and country, for example SVE06/Sweden, or null/null when neither is
     * set.
     */
    override fun toString(): String = "$model/$country"
}
