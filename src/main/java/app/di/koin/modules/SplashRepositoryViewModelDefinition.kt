/*
 * Creates a new SplashRepositoryViewModel per request, passing it the singleton SplashRepository,
 * so all such view models share one repository.
 */
package app.di.koin.modules

import com.mmodef.fhdjje.SplashRepositoryViewModel

import app.data.repository.SplashRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object SplashRepositoryViewModelDefinition : (Scope, DefinitionParameters) -> SplashRepositoryViewModel {
    override fun invoke(p1: Scope, p2: DefinitionParameters): SplashRepositoryViewModel = SplashRepositoryViewModel(p1.get(SplashRepository::class, null, null))
}
