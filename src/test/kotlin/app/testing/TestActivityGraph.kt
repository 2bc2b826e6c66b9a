package app.testing

import android.app.Activity
import android.app.Application
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import dagger.MembersInjector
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
import wristband.scanner.ui.AppBidiDialog
import wristband.scanner.ui.WristbandScannerFragment

/**
 * Test helper: the app graph (app/di) is not in the build yet, so this hands the activities what it
 * would, through the same Hilt entry points that BaseActivity and AppBidiDialog read: each
 * activity's (and the scanner fragment's) fields from [inject], their view models by class name
 * from [viewModels]. Run a test with `@Config(application = TestGraphApplication::class)`.
 */
class TestActivityGraph(
    private val inject: (Any) -> Unit,
    private val viewModels: Map<String, () -> ViewModel>,
) : GeneratedComponent,
    HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
    HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint {

    private val retainedLifecycle = RetainedLifecycleImpl()

    override fun getActivityRetainedLifecycle() = retainedLifecycle

    override fun retainedComponentBuilder() = object : ActivityRetainedComponentBuilder {
        override fun savedStateHandleHolder(holder: SavedStateHandleHolder) = this
        override fun build(): ActivityRetainedComponent = Retained()
    }

    private inner class Retained : ActivityRetainedComponent, GeneratedComponent,
        ActivityComponentManager.ActivityComponentBuilderEntryPoint {
        override fun activityComponentBuilder() = object : ActivityComponentBuilder {
            override fun activity(activity: Activity) = this
            override fun build(): ActivityComponent = PerActivity()
        }
    }

    private inner class PerActivity : ActivityComponent, GeneratedComponent, MembersInjector<Activity>,
        DefaultViewModelFactories.ActivityEntryPoint, HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
        AppBidiDialog.Injector {
        override fun injectMembers(instance: Activity) = inject(instance)
        override fun injectWristbandScannerFragment(wristbandScannerFragment: WristbandScannerFragment) = inject(wristbandScannerFragment)
        override fun getViewModelKeys(): Set<String> = viewModels.keys
        override fun getViewModelComponentBuilder(): ViewModelComponentBuilder = ViewModels()
        override fun getHiltInternalFactoryFactory(): DefaultViewModelFactories.InternalFactoryFactory =
            DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(viewModels.keys, ViewModels())
    }

    private inner class ViewModels : ViewModelComponentBuilder {
        override fun savedStateHandle(handle: SavedStateHandle) = this
        override fun viewModelLifecycle(viewModelLifecycle: ViewModelLifecycle) = this
        override fun build(): ViewModelComponent = object : ViewModelComponent, GeneratedComponent,
            HiltViewModelFactory.ViewModelFactoriesEntryPoint {
            override fun getHiltViewModelMap(): Map<String, Provider<ViewModel>> =
                viewModels.mapValues { (_, create) -> Provider { create() } }
            override fun getHiltViewModelAssistedMap(): Map<String, Any> = emptyMap()
        }
    }
}

/** The application of the tests that start the app's activities; set [graph] before starting one. */
class TestGraphApplication : Application(), GeneratedComponentManager<Any> {
    override fun generatedComponent(): Any = graph

    companion object {
        lateinit var graph: TestActivityGraph
    }
}
