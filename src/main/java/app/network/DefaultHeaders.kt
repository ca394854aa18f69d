/*
 * Default request headers: a single API-Version header, used whenever a caller passes no headers.
 */
package app.network

val defaultHeaders = listOf("API-Version" to "22")
