package app.di.koin.modules

import app.data.core.shared.SplashViewModel
import app.data.repository.HsAiRepositoryHolder
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

// provider of SplashViewModel
object SharedSplashViewModelDefinition : (Scope, DefinitionParameters) -> SplashViewModel {
    /**
     * Registered as single, so this one SplashViewModel is shared by every SplashHolderViewModel that Koin
     * builds.
     */
    override fun invoke(p1: Scope, p2: DefinitionParameters): SplashViewModel = SplashViewModel(
        p1.get(HsAiRepositoryHolder::class, null, null)
    )
}
