package app.di.koin.modules

import com.mmodef.fhdjje.MDHJDIEOFIZ

import app.data.repository.SplashRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object ViewModelBlockThree : (Scope, DefinitionParameters) -> MDHJDIEOFIZ {
    /**
     * SplashRepository is a singleton, so every instance shares one repository; parameters are
     * ignored.
     */
    override fun invoke(p1: Scope, p2: DefinitionParameters): MDHJDIEOFIZ = MDHJDIEOFIZ(p1.get(SplashRepository::class, null, null))
}
