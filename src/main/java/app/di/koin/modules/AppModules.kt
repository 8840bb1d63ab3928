/*
 * Bundles the view-model and core Koin modules into one list to load together.
 */
package app.di.koin.modules

import org.koin.dsl.module

val viewModelModule = module(moduleDeclaration = ViewModelModuleDeclaration)
val coreModule = module(moduleDeclaration = CoreModuleDeclaration)
val appModules = listOf(viewModelModule, coreModule)
