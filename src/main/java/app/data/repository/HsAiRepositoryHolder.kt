package app.data.repository

import app.data.source.DataSource

/**
 * Serves as the DataSource the repositories are given (Koin builds it with the default remote source).
 */
class HsAiRepositoryHolder(hsAiRepository: DataSource = DataSource()) : DataSource() {

}
