package app.di

import dagger.hilt.android.ActivityRetainedLifecycle
import dagger.hilt.android.components.ActivityRetainedComponent
import dagger.hilt.android.internal.builders.ActivityComponentBuilder
import dagger.hilt.android.internal.managers.ActivityComponentManager
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint
import dagger.hilt.internal.GeneratedComponent

/**
 * The activity-retained graph's contract ([AppComponent]): it outlives configuration changes,
 * builds each activity's graph and holds the retained lifecycle.
 */
abstract class ComponentBase : ActivityRetainedComponent, GeneratedComponent,
    ActivityComponentManager.ActivityComponentBuilderEntryPoint,
    HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint {
    abstract fun getUsersRepository(): ActivityRetainedLifecycle

    abstract fun getTriggerCustomEntities(): SubComponent

    override fun activityComponentBuilder(): ActivityComponentBuilder = getTriggerCustomEntities()

    override fun getActivityRetainedLifecycle(): ActivityRetainedLifecycle = getUsersRepository()
}
