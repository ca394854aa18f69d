/*
 * Exception keeping a private tag alongside its message and optional cause.
 */
package app.lifecycle

class TaggedException(private val tag: String, message: String, cause: Throwable? = null) :
    Exception(message, cause)
