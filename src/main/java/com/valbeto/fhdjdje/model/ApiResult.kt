package com.valbeto.fhdjdje.model

/** Result a DataSource gives its repositories. */
sealed class ApiResult<out T> {
    data class Success<out T>(val data: T) : ApiResult<T>()
    data class Error(val exception: Exception) : ApiResult<Nothing>()
}
