/*
 * Pairs a session token with the network client used for that session's backend requests.
 */
package app.cardreader.configuration

import app.remote.ApiClient

class SessionContext(private val session: Long, val networkClient: ApiClient)
