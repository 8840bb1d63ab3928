package app.di.koin.modules

import app.data.core.shared.FeedbackViewModel
import app.data.repository.HsAiRepositoryHolder
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

// provider of FeedbackViewModel
object SharedFeedbackViewModelDefinition : (Scope, DefinitionParameters) -> FeedbackViewModel {
    /**
     * Registered as single, so this one FeedbackViewModel is shared by every FeedbackHolderViewModel that Koin
     * builds.
     */
    override fun invoke(p1: Scope, p2: DefinitionParameters): FeedbackViewModel = FeedbackViewModel(
        p1.get(HsAiRepositoryHolder::class, null, null)
    )
}
