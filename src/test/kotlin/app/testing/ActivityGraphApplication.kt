package app.testing

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import fr.sytabex.app_elles.ui.idle
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration
import androidx.fragment.app.Fragment
import androidx.lifecycle.SavedStateHandle
import app.alert2.AlertTransmitterFragment
import app.alert2.BaseTransmitterFragment
import wristband.scanner.ui.AppBidiDialog
import wristband.scanner.ui.WristbandScannerFragment
import androidx.lifecycle.ViewModel
import dagger.MembersInjector
import dagger.hilt.android.ActivityRetainedLifecycle
import dagger.hilt.android.ViewModelLifecycle
import dagger.hilt.android.components.ActivityComponent
import dagger.hilt.android.components.ActivityRetainedComponent
import dagger.hilt.android.components.ViewModelComponent
import dagger.hilt.android.internal.builders.ActivityComponentBuilder
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint
import dagger.hilt.android.internal.lifecycle.RetainedLifecycleImpl
import dagger.hilt.android.internal.managers.ActivityComponentManager
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint
import dagger.hilt.android.internal.managers.SavedStateHandleHolder
import dagger.hilt.internal.GeneratedComponent
import dagger.hilt.internal.GeneratedComponentManager
import javax.inject.Provider

/**
 * Test helper: the application as Hilt's activity bases reach the app graph (app/di, not in the
 * build yet). A test fills the activity's fields in [inject] (its fragments' in [injectFragment]) and builds its view models in
 * [viewModels], as ActivityComponentImpl and AppViewModelFactory do.
 * Use with @Config(application = ActivityGraphApplication::class).
 */
class ActivityGraphApplication : Application(), GeneratedComponentManager<Any> {
    var inject: (Activity) -> Unit = {}
    var injectFragment: (Fragment) -> Unit = {}
    var viewModels: Map<Class<out ViewModel>, (SavedStateHandle) -> ViewModel> = emptyMap()

    override fun generatedComponent(): Any = RetainedGraph()

    private inner class RetainedGraph : ActivityRetainedComponent, GeneratedComponent, ActivityRetainedComponentBuilder,
        HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
        HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint,
        ActivityComponentManager.ActivityComponentBuilderEntryPoint {
        private val lifecycle = RetainedLifecycleImpl()
        override fun retainedComponentBuilder(): ActivityRetainedComponentBuilder = this
        override fun savedStateHandleHolder(holder: SavedStateHandleHolder): ActivityRetainedComponentBuilder = this
        override fun build(): ActivityRetainedComponent = this
        override fun getActivityRetainedLifecycle(): ActivityRetainedLifecycle = lifecycle
        override fun activityComponentBuilder(): ActivityComponentBuilder = ActivityGraph()
    }

    private inner class ActivityGraph : ActivityComponent, GeneratedComponent, ActivityComponentBuilder,
        MembersInjector<Activity>, DefaultViewModelFactories.ActivityEntryPoint,
        HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint, BaseTransmitterFragment.Injector, AppBidiDialog.Injector {
        override fun activity(activity: Activity): ActivityComponentBuilder = this
        override fun build(): ActivityComponent = this
        override fun injectMembers(instance: Activity) = inject(instance)
        override fun injectAlertTransmitterFragment(alertTransmitterFragment: AlertTransmitterFragment) = injectFragment(alertTransmitterFragment)
        override fun injectWristbandScannerFragment(wristbandScannerFragment: WristbandScannerFragment) = injectFragment(wristbandScannerFragment)
        override fun getViewModelKeys(): Set<String> = viewModels.keys.map { it.name }.toSet()
        override fun getViewModelComponentBuilder(): ViewModelComponentBuilder = ViewModelGraph()
        override fun getHiltInternalFactoryFactory(): DefaultViewModelFactories.InternalFactoryFactory =
            DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(getViewModelKeys(), ViewModelGraph())
    }

    private inner class ViewModelGraph : ViewModelComponent, GeneratedComponent, ViewModelComponentBuilder,
        HiltViewModelFactory.ViewModelFactoriesEntryPoint {
        private var handle = SavedStateHandle()
        override fun savedStateHandle(handle: SavedStateHandle): ViewModelComponentBuilder = apply { this.handle = handle }
        override fun viewModelLifecycle(viewModelLifecycle: ViewModelLifecycle): ViewModelComponentBuilder = this
        override fun build(): ViewModelComponent = this
        override fun getHiltViewModelMap(): Map<String, Provider<ViewModel>> =
            viewModels.entries.associate { (type, create) -> type.name to Provider { create(handle) } }
        override fun getHiltViewModelAssistedMap(): Map<String, Any> = emptyMap()
    }
}

/**
 * Test helper: opens activities and, at the test's end, destroys them and lets the main looper run out, so that no
 * Compose work is left queued (a queue cleared at a test's end leaves Compose's main dispatcher waiting for good,
 * and no later test's screen would recompose).
 */
class Screens {
    private val controllers = mutableListOf<ActivityController<out Activity>>()

    fun <T : Activity> open(type: Class<T>, intent: Intent? = null, start: Boolean = true): T {
        val controller = Robolectric.buildActivity(type, intent).also { controllers += it }
        return (if (start) controller.setup() else controller.create()).get().also { idle() }
    }

    /** [activity] covered and uncovered again (by a system dialog): paused, then resumed. */
    fun pauseAndResume(activity: Activity) {
        controllers.first { it.get() === activity }.pause().resume()
        idle()
    }

    fun close() {
        controllers.forEach { controller ->
            runCatching { controller.pause() }
            runCatching { controller.stop() }
            runCatching { controller.destroy() }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
    }
}
