/*
 * Registers the repository holder, both repositories and the two shared view models as singletons,
 * so each type has one instance per Koin context.
 */
package app.di.koin.modules

import org.koin.core.module.Module

object CoreModuleDeclaration : (Module) -> Unit {
    override fun invoke(p1: Module) {
        p1.single(definition = HsAiRepositoryHolderDefinition)
        p1.single(definition = FeedbackRepositoryDefinition)
        p1.single(definition = SplashRepositoryDefinition)
        p1.single(definition = SharedFeedbackViewModelDefinition)
        p1.single(definition = SharedSplashViewModelDefinition)
    }
}
