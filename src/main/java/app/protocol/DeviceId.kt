/*
 * Fixed device identifiers whose values are the powers of two from 1 to 512, each a singleton
 * object. fromValue maps a raw Short back to its object and throws IllegalArgumentException for
 * any other value, such as 0 or 3.
 */
package app.protocol

sealed class DeviceId(val value: Short) {

    companion object {
        fun fromValue(value: Short): DeviceId = when (value) {
            Id1.value -> Id1
            Id2.value -> Id2
            Id4.value -> Id4
            Id8.value -> Id8
            Id16.value -> Id16
            Id32.value -> Id32
            Id64.value -> Id64
            Id128.value -> Id128
            Id256.value -> Id256
            Id512.value -> Id512
            else -> throw IllegalArgumentException("Value $value is not a valid DeviceID")
        }
    }

    /**
     * Prints the object's class name with its value, for example Id4[4].
     */
    override fun toString() = "${javaClass.simpleName}[${value}]"

    object Id1 : DeviceId(1)
    object Id2 : DeviceId(2)
    object Id4 : DeviceId(4)
    object Id8 : DeviceId(8)
    object Id16 : DeviceId(16)
    object Id32 : DeviceId(32)
    object Id64 : DeviceId(64)
    object Id128 : DeviceId(128)
    object Id256 : DeviceId(256)
    object Id512 : DeviceId(512)
}
