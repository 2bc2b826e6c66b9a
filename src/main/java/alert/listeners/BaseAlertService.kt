package alert.listeners

import android.app.Service
import dagger.MembersInjector
import dagger.hilt.android.internal.managers.ServiceComponentManager

/**
 * Base of the foreground alert service: a service whose fields come from the graph before
 * onCreate goes on.
 */
abstract class BaseAlertService : Service() {
    override fun onCreate() {
        @Suppress("UNCHECKED_CAST")
        (ServiceComponentManager(this).generatedComponent() as MembersInjector<Service>).injectMembers(this)
        super.onCreate()
    }
}
