package app.triggers

import android.app.Service
import androidx.lifecycle.LifecycleService
import dagger.MembersInjector
import dagger.hilt.android.internal.managers.ServiceComponentManager

/**
 * Base of the additional-trigger-modes service: a lifecycle service whose fields come from the
 * graph before onCreate goes on.
 */
abstract class TriggerService : LifecycleService() {
    override fun onCreate() {
        @Suppress("UNCHECKED_CAST")
        (ServiceComponentManager(this).generatedComponent() as MembersInjector<Service>).injectMembers(this)
        super.onCreate()
    }
}
