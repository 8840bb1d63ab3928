/*
 * Takes a DataSource when built but stores nothing and offers no calls.
 */
package app.data.repository

import app.data.source.DataSource

class SplashRepository(
    splashDataSource: DataSource
)
