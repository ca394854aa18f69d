package locator

/**
 * Names a service: its type and, when several instances of one type exist, a tag telling them
 * apart.
 */
data class ServiceKey<T>(val type: Class<T>, val tag: String? = null)
