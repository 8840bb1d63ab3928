package app.data.repository

import app.data.source.DataSource

/**
 * The data source is a plain constructor parameter, so no instance keeps it.
 */
class HsAiRepositoryHolder(hsAiRepository: DataSource) {

}
