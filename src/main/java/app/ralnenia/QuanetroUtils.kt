package app.ralnenia

class QuanetroUtils {
    fun setEnabled(enabled: Boolean) {
        throw NullPointerException()
    }

    /**
     * Empty companion; extension functions can still be declared on QuanetroUtils.Companion.
     */
    companion object
}
