/*
 * Maps raw BuildInfo fields to SystemInfo answers, reading build on each call instead of caching.
 */
package device

class BuildSystemInfo(private val build: BuildInfo) : SystemInfo {

    override fun getApiLevel(): String {
        return sdkInt.toString()
    }

    /**
     * Joins model then brand, skipping blank ones, so Pixel 7 and google give Pixel 7 google;
     * returns null when both are blank.
     */
    override fun getDeviceDescription(): String? {
        val parts = listOf(getModel(), getBrand())
            .filterNotNull()
            .takeIf { it.isNotEmpty() }
        return parts?.joinToString(" ")?.trim()
    }

    override fun isAtLeast(version: Version): Boolean {
        return sdkInt >= version.code
    }

    override fun getModel(): String? = build.model.takeIf { it.isNotBlank() }

    fun getBrand(): String? = build.brand.takeIf { it.isNotBlank() }

    override fun getManufacturer(): String? = build.manufacturer.takeIf { it.isNotBlank() }

    /**
     * Blank parts are kept here, so the list is never empty. With an empty product, " walleye"
     * trims to walleye, and two empty parts give an empty string.
     */
    override fun getProductDevice(): String? {
        val parts = listOf(build.product, build.device)
            .filterNotNull()
            .takeIf { it.isNotEmpty() }
        return parts?.joinToString(" ")?.trim()
    }

    override fun getLocaleString(): String {
        return build.localeProvider()
    }

    val sdkInt: Int
        get() = build.sdkInt
}
