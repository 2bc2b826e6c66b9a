package fr.sytabex.app_elles.core.android

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.work.Configuration
import androidx.work.WorkerFactory
import app.auth.TokenRefreshAuthenticator
import app.coroutines.CoroutinesDispatcherProvider
import app.di.BaseApplication
import app.user2.LogOutUseCase
import functions.unit.UnitToUnitFunction
import functions.unit.UnitToUnitHandler
import javax.inject.Inject
import javax.inject.Provider
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 *  Main application class for AppElles, runs the app initializers and provides the WorkManager configuration.
 */
@Suppress("unused")
class AppEllesApplication : BaseApplication(), CoroutineScope, TokenRefreshAuthenticator.ReLoginListener, Configuration.Provider {
    /** Parent job for all coroutines, for cancellation. */
    private val appScope = SupervisorJob()

    /** Provides coroutine dispatchers. */
    @Inject
    lateinit var coroutineDispatcherProvider: CoroutinesDispatcherProvider

    /** WorkerFactory used by WorkManager. */
    @Inject
    lateinit var workerFactory: WorkerFactory

    /** Logs out the user. */
    @Inject
    internal lateinit var logOutUseCase: LogOutUseCase

    /** Set of initializer use cases, run at startup. */
    @Inject
    lateinit var appInitializers: Provider<Set<@JvmSuppressWildcards UnitToUnitFunction>>

    /** Set of foreground service checkers. */
    @Inject
    lateinit var foregroundServiceCheckers: Provider<Set<@JvmSuppressWildcards UnitToUnitHandler>>

    /** Observes app lifecycle (foreground/background). */
    private val lifecycleObserver = object : DefaultLifecycleObserver {
        // ON_CREATE reaches this observer once per process. Initializers run one after another on
        // the main dispatcher, in the set's iteration order, and an exception skips the ones after
        // it.
        override fun onCreate(owner: LifecycleOwner) {
            super.onCreate(owner)
            launch {
                appInitializers.get().forEach { it.execute(null) }
            }
        }

        // Called on every return to the foreground, synchronously on the main thread; the provider
        // is queried each time.
        override fun onResume(owner: LifecycleOwner) {
            foregroundServiceCheckers.get().forEach { it.check(null) }
        }
    }

    /**
     * Called when the token refresh fails.
     * Logs out the user.
     */
    override fun onRefreshTokenFailed() {
        // Runs in the application scope, so logout is not tied to any screen; the SupervisorJob
        // keeps a failure here from cancelling other app coroutines.
        launch {
            logOutUseCase(null)
        }
    }

    /**
     * Coroutine context for the app.
     * Uses main dispatcher and app-wide job.
     */
    override val coroutineContext: CoroutineContext
        get() = coroutineDispatcherProvider.main + appScope

    /**
     * Called when the application starts.
     * Registers the process lifecycle observer.
     */
    override fun onCreate() {
        // Registration comes after super.onCreate(); the observer's callbacks read the lateinit
        // fields and throw if those are still unset.
        super.onCreate()
        // Adding the observer replays lifecycle events up to the process's current state straight
        // away.
        ProcessLifecycleOwner.get().lifecycle.addObserver(lifecycleObserver)
    }

    /**
     * Provides WorkManager configuration with the injected worker factory.
     */
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder()
            .setWorkerFactory(workerFactory)
            .build()
}
