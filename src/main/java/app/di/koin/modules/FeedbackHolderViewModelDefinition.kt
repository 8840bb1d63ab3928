/*
 * Builds each FeedbackHolderViewModel around the singleton app.data.core.shared FeedbackViewModel
 * from the core module, so every holder wraps that same instance.
 */
package app.di.koin.modules

import com.mmodef.fhdjje.FeedbackHolderViewModel

import app.data.core.shared.FeedbackViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object FeedbackHolderViewModelDefinition : (Scope, DefinitionParameters) -> FeedbackHolderViewModel {
    override fun invoke(p1: Scope, p2: DefinitionParameters): FeedbackHolderViewModel = FeedbackHolderViewModel(p1.get(FeedbackViewModel::class, null, null))
}
