/*
 * Declares what the generated activity-retained graph must supply: a retained lifecycle and a
 * fresh builder for an activity's graph. It maps Hilt's two entry-point methods onto those
 * abstract functions. Hilt's managers call activityComponentBuilder and
 * getActivityRetainedLifecycle, and a subclass implements only retainedLifecycle and
 * newActivityComponentBuilder.
 */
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
    abstract fun retainedLifecycle(): ActivityRetainedLifecycle

    abstract fun newActivityComponentBuilder(): SubComponent

    /**
     * The result is widened to Hilt's builder type, but it is still a SubComponent, so activity()
     * must be called before build().
     */
    override fun activityComponentBuilder(): ActivityComponentBuilder = newActivityComponentBuilder()

    override fun getActivityRetainedLifecycle(): ActivityRetainedLifecycle = retainedLifecycle()
}
