/*
 * Turns a Retrofit Response into an ApiResponse, taking a success body as data and reading the
 * failure message from a JSON error body.
 */
package com.fenvevo.identity.auth.implementation.sso.data.network.extensions

import com.fenvevo.identity.auth.implementation.sso.data.network.model.ApiResponse
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Response

internal fun <T> Response<T>.getErrorFromResponse(): ApiResponse.Error<T> {
    return this.errorBody()?.let { errorBody ->
        try {
            val body = errorBody.string()
            // Expects a top-level "message" string, so {"message":"Bad password"} yields
            // Error("Bad password"). A missing key or a non-JSON body throws JSONException and
            // falls to the parsing-failure message.
            ApiResponse.Error(JSONObject(body).getString("message"))
        } catch (e: JSONException) {
            ApiResponse.Error("Parsing server error response failed")
        }
    } ?: ApiResponse.Error("Server returned invalid error response.")
}

internal fun <T> Response<T>.getResponseFromBody(errorMessageClass: String): ApiResponse<T> {
    // A 2xx status with a null body, such as an empty reply, becomes an Error whose message
    // includes errorMessageClass.
    return if (this.isSuccessful) {
        this.body()?.let { body ->
            ApiResponse.Success(body)
        } ?: ApiResponse.Error("Server returned a malformed $errorMessageClass response")
    } else {
        this.getErrorFromResponse()
    }
}
