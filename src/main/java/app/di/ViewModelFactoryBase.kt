package app.di

import androidx.lifecycle.ViewModel
import com.google.common.collect.ImmutableMap
import dagger.hilt.android.components.ViewModelComponent
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory
import dagger.hilt.internal.GeneratedComponent
import dagger.internal.Provider

/**
 * The view-model graph's contract ([AppViewModelFactory]): Hilt's view-model factory looks each
 * view model up by class name in [providers].
 */
abstract class ViewModelFactoryBase : ViewModelComponent, GeneratedComponent,
    HiltViewModelFactory.ViewModelFactoriesEntryPoint {
    abstract val providers: ImmutableMap<String, Provider<*>>

    @Suppress("UNCHECKED_CAST")
    override fun getHiltViewModelMap(): Map<String, javax.inject.Provider<ViewModel>> =
        providers as Map<String, javax.inject.Provider<ViewModel>>

    override fun getHiltViewModelAssistedMap(): Map<String, Any> = emptyMap()
}
