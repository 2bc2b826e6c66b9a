package application

import android.app.Application
import fr.sytabex.app_elles.core.AppEllesWearApplication

/**
 * Base of the watch's Application: builds the watch's object graph and fills the application's
 * fields before its onCreate runs.
 */
abstract class BaseApplication : Application() {

    lateinit var component: WearComponent

    override fun onCreate() {
        component = WearComponent(this)
        component.inject(this as AppEllesWearApplication)
        super.onCreate()
    }
}
