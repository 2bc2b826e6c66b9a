package fr.sytabex.app_elles.ui

import activity.BaseActivity

import fr.sytabex.app_elles.analytics.AnalyticsService

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Build
import android.os.Bundle
import android.os.IBinder

import androidx.activity.compose.setContent
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.navigation.NavController
import androidx.navigation.NavDestination

import data.Settings

import fr.sytabex.app_elles.services.OnGoingAlertForegroundService

import navigation.Screen

import theme.AppElles

import tracking.ScreenView

class MainActivity : BaseActivity(), NavController.OnDestinationChangedListener {

    lateinit var analyticsService: AnalyticsService
    lateinit var settings: Settings

    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            // Throws ClassCastException if the binder is of another type.
            service as OnGoingAlertForegroundService.ServiceBinder
            this@MainActivity.serviceBound = true
        }

        override fun onServiceDisconnected(name: ComponentName) {
            // The binding stays registered until onStop unbinds it.
        }

    }
    /**
     * Set as soon as the bind request is accepted, so onStop unbinds even if the connection
     * never completed.
     */
    private var serviceBound: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // Picks the platform splash screen from API 31 on, the compat one before.
        installSplashScreen()
        super.onCreate(savedInstanceState)

        setContent {
            AppElles {
                Links(this@MainActivity)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Bind le service au component actuel.
        serviceBound = bindService(Intent(this, OnGoingAlertForegroundService::class.java), serviceConnection, Context.BIND_AUTO_CREATE)
    }

    override fun onStop() {
        // Essaie de Unbind le service s'il est bind, sinon
        if (serviceBound) {
            // After unbinding, the service goes to the foreground if an alert is still active.
            unbindService(serviceConnection)
            serviceBound = false
        }
        super.onStop()
    }

    // Cette fonction s'occupe d'observer l'arrivÃ© sur un nouveau destination et d'agir en fonction
    override fun onDestinationChanged(controller: NavController, destination: NavDestination, arguments: Bundle?) {
        // Only Home and Alert are tracked; other routes and a null value are ignored.
        val destinationId = destination.route
        if (destinationId != null) {
            when (destinationId) {
                Screen.Home.route -> {
                    analyticsService.trackScreen(Screen.Home::class.java.simpleName, ScreenView.Home)
                }
                Screen.Alert.route -> {
                    analyticsService.trackScreen(Screen.Alert::class.java.simpleName, ScreenView.Alert)
                }
            }
        }
    }

}
