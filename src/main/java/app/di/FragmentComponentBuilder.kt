/*
 * Keeps the saved-state handle that Hilt passes in, then builds a view-model graph over the
 * singleton and activity-retained graphs it was given.
 */
package app.di

import androidx.lifecycle.SavedStateHandle
import dagger.hilt.android.ViewModelLifecycle
import dagger.hilt.android.components.ViewModelComponent
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder

/**
 * Builds the view-model graph ([AppViewModelFactory]) for one view model's saved state.
 */
class FragmentComponentBuilder(
    private val appComponent: AppComponent2,
    private val activityRetainedComponent: AppComponent,
) : ViewModelComponentBuilder {
    /**
     * Null until savedStateHandle() is called, and build() needs it to be set.
     */
    private var savedStateHandle: SavedStateHandle? = null

    override fun savedStateHandle(handle: SavedStateHandle): ViewModelComponentBuilder {
        savedStateHandle = handle
        return this
    }

    /**
     * The lifecycle is dropped, so the built graph never receives it.
     */
    override fun viewModelLifecycle(viewModelLifecycle: ViewModelLifecycle): ViewModelComponentBuilder = this

    /**
     * checkNotNull throws IllegalStateException if no handle was given.
     */
    override fun build(): ViewModelComponent =
        AppViewModelFactory(appComponent, activityRetainedComponent, checkNotNull(savedStateHandle))
}
