/*
 * Builds the singleton SplashRepository on top of the shared HsAiRepositoryHolder that the core
 * module provides.
 */
package app.di.koin.modules

import app.data.repository.SplashRepository
import app.data.repository.HsAiRepositoryHolder
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

// provider of SplashRepository
object SplashRepositoryDefinition : (Scope, DefinitionParameters) -> SplashRepository {
    /**
     * Resolution fails at runtime unless a module declaring HsAiRepositoryHolder is loaded.
     */
    override fun invoke(p1: Scope, p2: DefinitionParameters): SplashRepository = SplashRepository(
        p1.get(HsAiRepositoryHolder::class, null, null)
    )
}
