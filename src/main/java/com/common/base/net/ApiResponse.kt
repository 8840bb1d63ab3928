package com.common.base.net

/** Envelope of the app backend's answers: code 200 means success. */
class ApiResponse<T> {
    var code: Int = 0
    var message: String? = null
    var data: T? = null

    fun isSuccess() = code == 200
}
