package app.data.repository

import app.data.source.DataSource
import com.valbeto.fhdjdje.model.FeedbackRequest
import com.valbeto.fhdjdje.model.UpdateRequest

/**
 * The DataSource the repositories are given: it hands each call to the data source it holds (Koin builds it with
 * the remote one).
 */
class HsAiRepositoryHolder(private val dataSource: DataSource) : DataSource() {
    override suspend fun feedback(request: FeedbackRequest) = dataSource.feedback(request)

    override suspend fun getUpdate(request: UpdateRequest) = dataSource.getUpdate(request)
}
