/*
 * Hilt sets the activity and then calls build(), which makes a new activity graph over the shared
 * singleton and retained graphs.
 */
package app.di

import android.app.Activity
import dagger.hilt.android.components.ActivityComponent
import dagger.hilt.android.internal.builders.ActivityComponentBuilder

/**
 * Builds one activity's graph ([ActivityComponentImpl]).
 */
class SubComponent(
    private val appComponent: AppComponent2,
    private val activityRetainedComponent: AppComponent,
) : ActivityComponentBuilder {
    private var activity: Activity? = null

    override fun activity(activity: Activity): ActivityComponentBuilder {
        this.activity = activity
        return this
    }

    /**
     * Throws IllegalStateException if activity() was never called; if it was called twice, the
     * last activity is used.
     */
    override fun build(): ActivityComponent =
        ActivityComponentImpl(appComponent, activityRetainedComponent, checkNotNull(activity))
}
