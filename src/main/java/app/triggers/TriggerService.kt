package app.triggers

import androidx.lifecycle.LifecycleService
import app.di.ServiceInjectorBase

/**
 * Base of the additional-trigger-modes service: a lifecycle service whose fields come from the
 * graph before onCreate goes on.
 */
abstract class TriggerService : LifecycleService() {
    override fun onCreate() {
        ServiceInjectorBase.injectService(this)
        super.onCreate()
    }
}
