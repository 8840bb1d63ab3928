/*
 * Sends a feedback request through the given DataSource and returns that source's ApiResult to the
 * caller.
 */
package app.data.repository

import app.data.source.DataSource
import com.valbeto.fhdjdje.model.ApiResult
import com.valbeto.fhdjdje.model.FeedbackRequest

class FeedbackRepository(
    private val feedbackDataSource: DataSource,
) {
    suspend fun feedback(request: FeedbackRequest): ApiResult<String> {
        val result = feedbackDataSource.feedback(request)
        // Success results are passed through unchanged
        if (result is ApiResult.Success) {
        }
        // Every ApiResult variant is returned as the data source produced it, so callers must
        // handle the non-success cases.
        return result
    }
}
