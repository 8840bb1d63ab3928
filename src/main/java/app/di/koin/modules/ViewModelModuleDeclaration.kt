/*
 * Registers four view-model definitions, each building a new instance per request from a
 * core-module singleton, so the core module must be loaded too.
 */
package app.di.koin.modules

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module

object ViewModelModuleDeclaration : (Module) -> Unit {
    override fun invoke(p1: Module) {
        p1.viewModel(definition = FeedbackViewModelDefinition)
        p1.viewModel(definition = SplashRepositoryViewModelDefinition)
        p1.viewModel(definition = FeedbackHolderViewModelDefinition)
        p1.viewModel(definition = SplashHolderViewModelDefinition)
    }
}
