/*
 * Base for typed responses exposing a status code and multi-valued headers.
 */
package com.fenvevo.receipts.core.generated.api.infrastructure

abstract class ApiInfrastructureResponse<T: Any?>(val responseType: ResponseType){
    abstract val statusCode: Int
    abstract val headers: Map<String, List<String>>
}
