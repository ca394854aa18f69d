package device

/**
 * Android releases the code checks against, by API level.
 */
enum class AndroidVersion(override val code: Int) : Version {
    KitKatWatch(20),
    Marshmallow(23),
    Oreo(26),
    Pie(28),
    Android10(29),
    Android12(31),
}

/** The same levels under the name some callers use. */
typealias ApiLevel = AndroidVersion

/** The same levels under the name the location code uses. */
typealias SdkLevel = AndroidVersion
