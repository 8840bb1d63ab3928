package com.valbeto.fhdjdje.model

import java.io.IOException

/** Result of a wrapped API call (see safeApiCall). */
sealed class ApiCallResult<out T> {
    data class Success<out T>(val data: T) : ApiCallResult<T>()
    data class Error(val exception: IOException) : ApiCallResult<Nothing>()
}
