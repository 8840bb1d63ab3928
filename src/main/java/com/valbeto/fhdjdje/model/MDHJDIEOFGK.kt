package com.valbeto.fhdjdje.model

import java.io.IOException

/** Result of a wrapped API call (see safeApiCall). */
sealed class MDHJDIEOFGK<out T> {
    data class Success<out T>(val data: T) : MDHJDIEOFGK<T>()
    data class Error(val exception: IOException) : MDHJDIEOFGK<Nothing>()
}
