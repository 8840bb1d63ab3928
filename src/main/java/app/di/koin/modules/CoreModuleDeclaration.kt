package app.di.koin.modules

import org.koin.core.module.Module

object CoreModuleBlock : (Module) -> Unit {
    override fun invoke(p1: Module) {
        // All are singletons sharing one HsAiRepositoryHolder; order is free because resolution
        // happens on first get.
        p1.single(definition = PrimaryProviderBlock)
        p1.single(definition = SecondaryProviderBlock)
        p1.single(definition = TertiaryProviderBlock)
        p1.single(definition = QuaternaryProviderBlock)
        p1.single(definition = QuinaryProviderBlock)
    }
}
