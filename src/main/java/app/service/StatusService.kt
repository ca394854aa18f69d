/*
 * Exposes the terminal API's connection observation as statusFlow, taken once at construction.
 */
package app.service

import api.TerminalApi

class StatusService(private val quanetroApi: TerminalApi) :
    BaseService() {

    val statusFlow = quanetroApi.observeConnection()
}
