/*
 * Creates the HsAiRepositoryHolder with a new DataSource; registered as single, that one
 * DataSource backs both repositories and both shared view models.
 */
package app.di.koin.modules

import app.data.repository.HsAiRepositoryHolder
import app.data.source.DataSource
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

// provider of HsAiRepositoryHolder
object HsAiRepositoryHolderDefinition : (Scope, DefinitionParameters) -> HsAiRepositoryHolder {
    override fun invoke(p1: Scope, p2: DefinitionParameters): HsAiRepositoryHolder =
        HsAiRepositoryHolder(DataSource())
}
