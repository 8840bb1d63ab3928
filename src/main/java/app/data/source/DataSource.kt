/*
 * Calls the backend and maps each response envelope to ApiResult; an exception thrown by the call
 * comes back as ApiResult.Error.
 */
package app.data.source

import app.net.api.ApiClient
import com.valbeto.fhdjdje.model.ApiResult
import com.valbeto.fhdjdje.model.FeedbackRequest
import com.valbeto.fhdjdje.model.UpdateInfo
import com.valbeto.fhdjdje.model.UpdateRequest
import java.io.IOException

/** Remote data of the app backend (ApiHosts host 2), each answer unwrapped from its envelope. */
open class DataSource {
    /**
     * Created on the first request, not when the source is built.
     */
    private val api by lazy { ApiClient(2).getApi() }

    open suspend fun feedback(request: FeedbackRequest): ApiResult<String> = try {
        val response = api.submitFeedback(request)
        // A success with no data still succeeds, carrying the message or an empty string; a
        // failure carries the message or "code" plus the response code.
        if (response.isSuccess()) ApiResult.Success(response.data ?: response.message ?: "")
        else ApiResult.Error(IOException(response.message ?: "code ${response.code}"))
    } catch (e: Exception) {
        ApiResult.Error(e)
    }

    open suspend fun getUpdate(request: UpdateRequest): ApiResult<UpdateInfo> = try {
        val response = api.getUpdate(request)
        val data = response.data
        // Here a success flag with null data counts as an error.
        if (response.isSuccess() && data != null) ApiResult.Success(data)
        else ApiResult.Error(IOException(response.message ?: "code ${response.code}"))
    } catch (e: Exception) {
        ApiResult.Error(e)
    }
}
