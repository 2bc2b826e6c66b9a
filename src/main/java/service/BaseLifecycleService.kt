package service

import androidx.lifecycle.LifecycleService
import application.BaseApplication
import fr.sytabex.app_elles.services.OnGoingAlertForegroundService

/**
 * Base of the watch's ongoing alert service: fills its fields from the application's graph
 * before its onCreate goes on.
 */
abstract class BaseLifecycleService : LifecycleService() {

    override fun onCreate() {
        (application as BaseApplication).component.inject(this as OnGoingAlertForegroundService)
        super.onCreate()
    }
}
