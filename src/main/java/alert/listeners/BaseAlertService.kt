package alert.listeners

import android.app.Service
import app.di.ServiceInjectorBase

/**
 * Base of the foreground alert service: a service whose fields come from the graph before
 * onCreate goes on.
 */
abstract class BaseAlertService : Service() {
    override fun onCreate() {
        ServiceInjectorBase.injectService(this)
        super.onCreate()
    }
}
