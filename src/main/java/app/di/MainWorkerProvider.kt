/*
 * The singleton graph returns this as its activity-retained builder. Each build makes a new
 * retained graph that shares the one singleton graph.
 */
package app.di

import dagger.hilt.android.components.ActivityRetainedComponent
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder
import dagger.hilt.android.internal.managers.SavedStateHandleHolder

/**
 * Builds the activity-retained graph ([AppComponent]) over the singleton graph.
 */
class MainWorkerProvider(private val appComponent: AppComponent2) : ActivityRetainedComponentBuilder {
    /**
     * The holder is ignored, so build() needs no earlier call.
     */
    override fun savedStateHandleHolder(savedStateHandleHolder: SavedStateHandleHolder): ActivityRetainedComponentBuilder = this

    override fun build(): ActivityRetainedComponent = AppComponent(appComponent)
}
