/*
 * Converts a Retrofit Response into an ApiResponse. A successful response with a body becomes
 * Success, and a successful response with no body becomes an Error naming errorMessageClass. A
 * failed response takes its message from the JSON error body.
 */
package com.fenvevo.base.network.helper

import com.fenvevo.base.network.model.ApiResponse

import json.JsonException
import json.JsonObject2

import retrofit2.Response

fun <T> Response<T>.getResponseFromBody(errorMessageClass: String): ApiResponse<T> {
    return if (isSuccessful) {
        // A 2xx response with a null body, such as a 204, is reported as malformed rather than as
        // Success.
        body()?.let { body ->
            ApiResponse.Success(body)
        } ?: ApiResponse.Error("Server returned a malformed $errorMessageClass response")
    } else {
        getErrorFromResponse()
    }
}

fun <T> Response<T>.getErrorFromResponse(): ApiResponse.Error<T> {
    errorBody()?.let { errorBody ->
        return try {
            val errorBodyString = errorBody.string()
            val jsonObject = JsonObject2(errorBodyString)
            val message = jsonObject.getString("message")
            ApiResponse.Error(message)
        } catch (jsonException: JsonException) {
            ApiResponse.Error(message = "Parsing server error response failed")
        }
    } ?: return ApiResponse.Error(message = "Server returned invalid error response.")
}
