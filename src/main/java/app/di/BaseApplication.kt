package app.di

import android.app.Application
import androidx.annotation.CallSuper
import dagger.hilt.android.internal.managers.ApplicationComponentManager
import dagger.hilt.android.internal.modules.ApplicationContextModule
import dagger.hilt.internal.GeneratedComponentManagerHolder
import fr.sytabex.app_elles.core.android.AppEllesApplication

/**
 * The application's base: it builds the singleton graph ([AppComponent2]) once, on first use, and
 * fills the application's fields from it before [onCreate] goes on.
 */
abstract class BaseApplication : Application(), GeneratedComponentManagerHolder {
    private var injected = false

    private val componentManager = ApplicationComponentManager {
        AppComponent2(ApplicationContextModule(this))
    }

    override fun componentManager(): ApplicationComponentManager = componentManager

    override fun generatedComponent(): Any = componentManager.generatedComponent()

    @CallSuper
    override fun onCreate() {
        hiltInternalInject()
        super.onCreate()
    }

    protected fun hiltInternalInject() {
        if (!injected) {
            injected = true
            (generatedComponent() as GrantBluetoothPermissionFunction).injectApplication(this as AppEllesApplication)
        }
    }
}
