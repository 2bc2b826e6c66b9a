package app.di

/**
 * The graphs a view of an activity reaches; no view takes anything from them.
 */
class ViewComponentBuilder(
    val appComponent: AppComponent2,
    val activityRetainedComponent: AppComponent,
    val activityComponent: ActivityComponentImpl,
)
