package app.logging2

/**
 * Simple box to hold some nullable type [T].
 */
data class Box<T>( val value: T? = null )
