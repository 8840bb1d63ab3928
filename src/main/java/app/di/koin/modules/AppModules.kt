package app.di.koin.modules

import org.koin.dsl.module

val viewModelModule = module(moduleDeclaration = ViewModelModuleBlock)
val coreModule = module(moduleDeclaration = CoreModuleBlock)
/**
 * Load both together: the view model definitions resolve their dependencies from coreModule.
 */
val appModules = listOf(viewModelModule, coreModule)
