/*
 * Runs every registered AppInitializer once at startup, inside a coroutine launched from onCreate.
 * The application is its own coroutine scope, using the injected default dispatcher.
 */
package fr.sytabex.app_elles.core

import application.BaseApplication

import app.coroutines.CoroutinesDispatcherProvider

import initializers.AppInitializer

import javax.inject.Provider

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

import kotlin.coroutines.CoroutineContext

/**
 * Application wear-specific.
 * Exécute les initialiseurs de l'application au lancement.
 */
class AppEllesWearApplication : BaseApplication(), CoroutineScope {

    lateinit var appInitializers: Provider<Set<AppInitializer>>

    lateinit var coroutineDispatcherProvider: CoroutinesDispatcherProvider

    /**
     * A SupervisorJob means a failing child coroutine does not cancel this job or its other
     * children.
     */
    private val applicationScope = SupervisorJob()
    override val coroutineContext: CoroutineContext get() =
        coroutineDispatcherProvider.default + applicationScope

    override fun onCreate() {
        super.onCreate()
        // Both lateinit properties must be injected before onCreate. Otherwise reading
        // coroutineContext or appInitializers throws.
        launch {
            appInitializers.get().forEach { item ->
                item.initialize(null)
            }
        }
    }
}
