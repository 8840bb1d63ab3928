package common.arch.lifecycle.ext.owner.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStoreOwner
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import kotlin.reflect.KClass

/** The view model Koin declares for [clazz], kept in [owner]'s store. */
fun <T : ViewModel> provideViewModel(
    owner: ViewModelStoreOwner,
    clazz: KClass<T>,
    qualifier: Qualifier?,
    parameters: ParametersDefinition?
): T = owner.getViewModel(qualifier = qualifier, clazz = clazz, parameters = parameters)
