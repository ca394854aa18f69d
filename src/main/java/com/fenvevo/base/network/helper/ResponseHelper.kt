package com.fenvevo.base.network.helper

import com.fenvevo.base.network.model.ApiResponse

import json.JsonException
import json.JsonObject2

import gt.f0_2

fun <T> f0_2<T>.getResponseFromBody(errorMessageClass: String): ApiResponse<T> {
    // A successful response with a null body still becomes an Error naming errorMessageClass.
    return if (e()) {
        a()?.let { body ->
            ApiResponse.Success(body)
        } ?: ApiResponse.Error("Server returned a malformed $errorMessageClass response")
    } else {
        getErrorFromResponse()
    }
}

fun <T> f0_2<T>.getErrorFromResponse(): ApiResponse.Error<T> {
    d()?.let { errorBody ->
        return try {
            val errorBodyString = errorBody.r()
            val jsonObject = JsonObject2(errorBodyString)
            val message = jsonObject.h("message")
            ApiResponse.Error(message)
        } catch (jsonException: JsonException) {
            ApiResponse.Error(errorMessage = "Parsing server error response failed")
        }
    } ?: return ApiResponse.Error(errorMessage = "Server returned invalid error response.")
}
