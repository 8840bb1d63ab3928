/*
 * Fetches update information by passing an UpdateRequest to the injected DataSource and returning
 * the ApiResult it yields.
 */
package app.data.repository

import app.data.source.DataSource
import com.valbeto.fhdjdje.model.ApiResult
import com.valbeto.fhdjdje.model.UpdateInfo
import com.valbeto.fhdjdje.model.UpdateRequest

class UpdateRepository(private val mainDatasource: DataSource) {
    suspend fun getUpdate(request: UpdateRequest): ApiResult<UpdateInfo> {
        val result = mainDatasource.getUpdate(request)
        // Success results are passed through unchanged
        if (result is ApiResult.Success) {
        }
        // Results other than Success reach the caller untouched, so callers must check the variant
        // before reading any UpdateInfo.
        return result
    }
}
