package app.di.koin.modules

import com.mmodef.fhdjje.MDHJDIEOFIY

import app.data.repository.FeedbackRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object ViewModelBlockOne : (Scope, DefinitionParameters) -> MDHJDIEOFIY {
    /**
     * FeedbackRepository is a singleton, so every instance shares one repository; parameters are
     * ignored.
     */
    override fun invoke(p1: Scope, p2: DefinitionParameters): MDHJDIEOFIY = MDHJDIEOFIY(p1.get(FeedbackRepository::class, null, null))
}
