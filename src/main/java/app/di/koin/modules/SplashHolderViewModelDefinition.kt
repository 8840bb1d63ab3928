/*
 * Builds each SplashHolderViewModel around the singleton app.data.core.shared SplashViewModel from
 * the core module, so every holder wraps that same instance.
 */
package app.di.koin.modules

import com.mmodef.fhdjje.SplashHolderViewModel

import app.data.core.shared.SplashViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object SplashHolderViewModelDefinition : (Scope, DefinitionParameters) -> SplashHolderViewModel {
    override fun invoke(p1: Scope, p2: DefinitionParameters): SplashHolderViewModel = SplashHolderViewModel(p1.get(SplashViewModel::class, null, null))
}
