/*
 * Exception carrying a public tag alongside its message and optional cause.
 */
package app.lifecycle

class ComponentException(
    val tag: String,
    message: String,
    cause: Throwable? = null
) : Exception(message, cause)
