/*
 * Creates a new com.mmodef.fhdjje FeedbackViewModel per request, passing the singleton
 * FeedbackRepository; this class differs from the shared app.data.core.shared one.
 */
package app.di.koin.modules

import com.mmodef.fhdjje.FeedbackViewModel

import app.data.repository.FeedbackRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object FeedbackViewModelDefinition : (Scope, DefinitionParameters) -> FeedbackViewModel {
    override fun invoke(p1: Scope, p2: DefinitionParameters): FeedbackViewModel = FeedbackViewModel(p1.get(FeedbackRepository::class, null, null))
}
