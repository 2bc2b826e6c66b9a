package fr.sytabex.app_elles.core

import application.BaseApplication

import dispatchers.CoroutineDispatcherProvider

import initializers.AppInitializer

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import kotlin.coroutines.CoroutineContext

/**
 * Application wear-specific.
 * Exécute les initialiseurs de l'application au lancement.
 */
class AppEllesWearApplication : BaseApplication(), CoroutineScope {

    lateinit var appInitializers: W4.a_2<Set<AppInitializer>>

    lateinit var coroutineDispatcherProvider: CoroutineDispatcherProvider

    private val applicationScope = G2.a_2.c()
    /**
     * Read on each access, so coroutineDispatcherProvider must be set before the first launch.
     */
    override val coroutineContext: CoroutineContext get() =
        coroutineDispatcherProvider.applicationDispatcher + applicationScope

    override fun onCreate() {
        super.onCreate()
        // Initializers run asynchronously, so onCreate returns before they finish. Each one
        // receives null.
        launch {
            // The set is resolved only when the coroutine starts, not at construction.
            appInitializers.get().forEach { item ->
                item.initialize(null)
            }
        }
    }
}
