package app.di.koin.modules

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module

object ViewModelModuleBlock : (Module) -> Unit {
    /**
     * Declaration order is irrelevant; each definition resolves its dependency only when it is
     * requested.
     */
    override fun invoke(p1: Module) {
        p1.viewModel(definition = ViewModelBlockOne)
        p1.viewModel(definition = ViewModelBlockThree)
        p1.viewModel(definition = ViewModelBlockTwo)
        p1.viewModel(definition = ViewModelBlockFour)
    }
}
