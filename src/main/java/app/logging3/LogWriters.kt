/*
 * One shared AndroidLogWriter that TaggedLogger uses when no writer is set.
 */
package app.logging3

internal val defaultWriter = AndroidLogWriter()
