/*
 * Builds the watch app's dependencies by hand and hands them out: the application, the main
 * activity and the ongoing-alert service each call their inject overload to receive fields, and
 * view models come through viewModelFactory. The client properties are lazy, created on first use
 * and then reused, so within one component they share a single Wearable data client.
 */
package application

import android.app.Application
import android.content.Context
import android.os.Vibrator
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.coroutines.CoroutinesDispatcherProvider
import com.google.android.gms.wearable.Wearable
import com.google.firebase.analytics.FirebaseAnalytics
import data.Settings
import fr.sytabex.app_elles.alerts.AlertDataClient
import fr.sytabex.app_elles.alerts.AlertNotifier
import fr.sytabex.app_elles.alerts.AlertRepository
import fr.sytabex.app_elles.analytics.AnalyticsService
import fr.sytabex.app_elles.analytics.FirebaseAnalyticsService
import fr.sytabex.app_elles.core.AppEllesWearApplication
import fr.sytabex.app_elles.services.OnGoingAlertForegroundService
import fr.sytabex.app_elles.ui.MainActivity
import fr.sytabex.app_elles.viewmodels.AlertViewModel
import fr.sytabex.app_elles.viewmodels.UserViewModel
import initializers.AppInitializer
import javax.inject.Provider
import kotlinx.coroutines.Dispatchers

/**
 * The watch app's object graph, written by hand: one instance of each client for the process.
 * The data layer clients are Play services' Wearable clients.
 */
class WearComponent(private val application: Application) {

    /**
     * default and computation both map to Dispatchers.Default.
     */
    val dispatchers = CoroutinesDispatcherProvider(
        default = Dispatchers.Default,
        computation = Dispatchers.Default,
        io = Dispatchers.IO,
        main = Dispatchers.Main
    )
    val dataClient by lazy { Wearable.getDataClient(application) }
    val alertDataClient by lazy { AlertDataClient(dataClient) }
    val settings by lazy { Settings(dataClient) }
    val analyticsService: AnalyticsService by lazy {
        // The inner lazy means FirebaseAnalytics.getInstance runs only when that value is first
        // read, not when the analytics service is built.
        FirebaseAnalyticsService(lazy { FirebaseAnalytics.getInstance(application) }, settings)
    }
    val alertRepository by lazy {
        AlertRepository(Wearable.getNodeClient(application), Wearable.getMessageClient(application))
    }
    val alertNotifier by lazy {
        AlertNotifier(application.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator)
    }
    /**
     * Each get() builds a new set, but its elements are the same lazy instances, so reading it
     * creates alertDataClient and settings, and with them dataClient.
     */
    val appInitializers = Provider<Set<AppInitializer>> { setOf(alertDataClient, settings) }

    val viewModelFactory = object : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = when (modelClass) {
            UserViewModel::class.java -> UserViewModel(dataClient)
            AlertViewModel::class.java ->
                AlertViewModel(alertDataClient, analyticsService, alertRepository, alertNotifier)
            else -> throw IllegalArgumentException("Unknown view model $modelClass")
        } as T
    }

    /**
     * BaseApplication.onCreate calls this before Application.onCreate.
     */
    fun inject(application: AppEllesWearApplication) {
        application.appInitializers = appInitializers
        application.coroutineDispatcherProvider = dispatchers
    }

    /**
     * The activity receives the same analyticsService instance that viewModelFactory passes to
     * AlertViewModel.
     */
    fun inject(activity: MainActivity) {
        activity.analyticsService = analyticsService
        activity.settings = settings
    }

    fun inject(service: OnGoingAlertForegroundService) {
        service.alertDataClient = alertDataClient
    }
}
