/*
 * Builds and wires the app's object graph by hand. Each field is a Provider tied to an integer id,
 * and SwitchingProvider.get() turns that id into one object, pulling that object's dependencies
 * back out of the component's other fields and create* helpers, so construction spreads through
 * the graph only when get() is called. Fields wrapped by DoubleCheck or SingleCheck keep the first
 * object they build, while raw SwitchingProviders and the create* helpers make a new object on
 * every call. injectApplication fills the application with initializers, dispatchers, a worker
 * factory keyed by worker class name, a log-out use case and service checkers, and the companion
 * functions build objects for other graphs from a component passed in. SwitchingProvider.get()
 * reads the component's fields at the moment it runs, so a get() issued before every field is set
 * would see null for the fields not yet assigned.
 */
package app.di

import alert.listeners.AlertAuthenticationTokenMonitor
import alert.listeners.AlertReceivedAudioPlayer
import alert.listeners.AlertSentMonitor
import alert.listeners.VeldaLiaService
import alert.listeners.AlertsReceivedMonitor
import alert.listeners.AlertPreferencesManager as DataLayerAlertListener
import analytics.AnalyticsEvents
import analytics.FirebaseAnalyticsEvents
import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.content.res.Resources
import android.os.Build
import android.os.Vibrator
import android.os.VibratorManager
import androidx.core.app.NotificationManagerCompat
import androidx.hilt.work.WorkerAssistedFactory
import androidx.hilt.work.WorkerFactoryModule_ProvideFactoryFactory
import androidx.work.impl.WorkManagerImpl
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import daltavo.DaltaVoServiceRemote as RemoteAccountService
import app.angel.DaltaVoRepositoryImpl as AccountRepository
import app.alert.AuthContract as AlertStateStore
import app.onboarding.IsOnBoardingNeededUseCaseImpl
import app.alerts.AlertDeletionReminderCanceller
import app.alerts.EnableAlertDeletionRemindersUseCase as AlertDeletionReminderScheduler
import app.alerts.CreateAlertDeletionReminderUseCase
import app.alerts.LocalAlertEndedScheduler
import app.alerts.UpdateAlertDeletionRemindersUseCase
import app.alertstate.AlertNotifier
import app.alertstate.AlertStateStoreImpl
import app.alertstate.AlertUserProvider
import app.alerts2.AlertDeletionRemindersScheduler as AlertWorkScheduler
import app.auth.RefreshTokenApi
import app.auth.TokenRefreshAuthenticator
import app.beacon2.BeaconServiceCheckerScheduler
import app.beacon2.BeaconServiceStarter
import app.beacon2.BeaconStateSyncer
import app.bookmarks.BookmarksStore
import app.bookmarks.SharedPrefsBookmarksStore
import app.log2.BugReportingService
import app.log2.CrashReporter as CrashlyticsBugReportingService
import app.cleanup.BookmarksCleaner
import app.config.ConfigurationStore
import app.config.SharedPrefsConfigurationStore
import app.coroutines.CoroutinesDispatcherProvider
import app.datalayer.DataLayerCommunicator
import app.init.AlertServiceStarter
import app.init.CoreInitializer
import fr.sytabex.app_elles.R
import functions.unit.UnitToUnitFunction as AppInitializer
import app.launches.AppLaunchesCounter
import app.launches.init.AppLaunchesInitializer
import app.log.LogTree
import app.navigation.ScreensNavigator
import app.network.HttpClientFactory
import app.network.RetrofitFactory
import app.network.authenticated.AuthenticatedRetrofitService as ApiService
import app.network.authenticated.AuthenticatedRetrofitService
import app.elles.cache.OfflineCacheInterceptor
import app.elles.cache.ShortCacheInterceptor
import app.auth2.AuthHeaderInterceptor as HeaderInterceptor
import app.auth2.AuthSession as HeaderService
import auth.AuthApi as UnauthenticatedRetrofitService
import app.notify.NotificationServiceImpl
import app.scheduling.ForegroundServiceStarter as AdditionalTriggersServiceStarter
import app.scheduling.AdditionalTriggersWorkerScheduler
import app.scheduling.SessionCleaner
import app.sector.SectorServiceRemote
import app.sectors.SectorUpdateScheduler
import app.sectors.UpdateSelectedSectorUseCaseImpl
import app.security.EncryptedPreferencesFactory
import app.logging.LogAdapter as BugReportingLogListener
import app.logging.LoggerHolder as ServicesModule
import app.preferences.AppPreferences as Session
import app.preferences.AppPreferencesImpl as SharedPrefsSession
import app.datacollection.DataCollectionSettingsRepositoryImpl
import app.storage.UsersRepository
import app.support.LongValueLogger
import datacollection.ConsentSyncUseCaseImpl as TrackingUserIdentifier
import app.ui.ActivityNavigator
import app.ui.ApplicationContextHolder
import app.user.SessionState
import app.user.SessionState as UserDataCleaner
import app.user.UserServiceApi as UserService
import app.user.UserServiceRemote as UserServiceImpl
import app.user2.StoredUserChecker
import app.user2.LogOutUseCase
import app.wrapper.AppWrapper
import app.wristband2.SharedPrefsWristbandStore
import app.wristband2.WristbandStore
import beacon.BeaconAddressStore
import beacon.SharedPrefsBeaconAddressStore
import com.google.common.collect.ImmutableMap
import com.google.common.collect.ImmutableSet
import com.google.android.gms.wearable.Wearable
import com.google.firebase.Firebase
import com.google.firebase.analytics.analytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import dagger.hilt.android.internal.modules.ApplicationContextModule
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideApplicationFactory
import dagger.internal.DoubleCheck
import dagger.internal.Provider
import dagger.internal.SingleCheck
import androidx.security.crypto.EncryptedSharedPreferences
import app.network.ApiSettings
import kotlinx.coroutines.Dispatchers
import okhttp3.Cache
import org.altbeacon.beacon.logging.LogManager
import timber.log.Timber
import data.sectors.SectorsRepository
import fr.sytabex.alerts.workers.CreateAlertDeletionReminderWorker
import fr.sytabex.alerts.workers.LocalAlertEndedWorker
import fr.sytabex.alerts.workers.UpdateAlertDeletionRemindersWorker
import fr.sytabex.app_elles.core.android.AppEllesApplication
import fr.sytabex.app_elles.services.triggers.AdditionalTriggerModesServiceCheckerWorker
import fr.sytabex.app_elles.services.triggers.DisableAdditionalTriggerModesReceiver
import fr.sytabex.appelles.beacon.services.BeaconServiceCheckerWorker
import fr.sytabex.appelles.core.model.moshi.DaltaVoStatusTypeAdapter
import fr.sytabex.appelles.core.model.moshi.NotificationTypeTypeAdapter
import fr.sytabex.appelles.core.model.moshi.UserRoleTypeAdapter
import fr.sytabex.appelles.core.network.services.user.ApiLogoutWorker
import fr.sytabex.appelles.wristband.services.BleWristbandServiceCheckerWorker
import fr.sytabex.sectors.workers.UpdateSelectedSectorWorker
import functions.unit.UnitToUnitHandler
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.security.GeneralSecurityException
import org.altbeacon.beacon.BeaconManager
import triggers.AdditionalTriggersRepository
import wristband.worker.WristbandCheckerScheduler
import wristband.worker.ForegroundServiceStarter as WristbandServiceStarter
import wristband.worker.WristbandStateUpdater

/**
 * The override methods below fill in members declared by GrantBluetoothPermissionFunction.
 * appModule is the component's only input, and every Application in the graph is read back out of
 * it through ApplicationContextModule_ProvideApplicationFactory.
 */
class AppComponent2(@JvmField val appModule: ApplicationContextModule) : GrantBluetoothPermissionFunction() {
    /**
     * A plain reference to this component, which createMainWorkerProvider and getWorkerFactory
     * hand to the objects they construct.
     */
    @JvmField
    val self: AppComponent2 = this

    /**
     * Provider for id 2, which builds a CoroutinesDispatcherProvider from the standard
     * Dispatchers. Nearly every other branch reads it, and injectApplication resolves it once for
     * the application.
     */
    @JvmField
    val coroutinesDispatcherProvider: Provider<CoroutinesDispatcherProvider> =
        LongValueLogger.cachedProvider(this, 2)

    /**
     * This is a raw SwitchingProvider, so every get() constructs a new LocalAlertEndedScheduler.
     * Its only consumer, VeldaLiaService, receives the provider and not an instance.
     */
    @JvmField
    val localAlertEndedSchedulerProvider: SwitchingProvider<LocalAlertEndedScheduler> =
        SwitchingProvider(this, 3)

    /**
     * Provider for id 5, the encrypted preferences file. The session (id 4), beacon store (id 17),
     * wristband store (id 20) and configuration store (id 40) all read from it, so a failure while
     * building id 5 surfaces through any of them.
     */
    @JvmField
    val encryptedSharedPreferences: Provider<EncryptedSharedPreferences> = LongValueLogger.cachedProvider(this, 5)

    /**
     * Provider for id 6. Every Retrofit service and every store that serializes with Moshi takes
     * its Moshi from here.
     */
    @JvmField
    val moshi: Provider<Moshi> = LongValueLogger.cachedProvider(this, 6)

    /**
     * Provider for id 4, the session kept in encrypted preferences. It is the root for the user,
     * sector, triggers, data-collection and header objects built below.
     */
    @JvmField
    val session: Provider<Session> = LongValueLogger.cachedProvider(this, 4)

    /**
     * Provider for id 9. Its value is null when the cache folder could not be set up, and
     * createRetrofitBuilder passes that null on to HttpClientFactory as it is.
     */
    @JvmField
    val httpCache: Provider<Cache?> = LongValueLogger.cachedProvider(this, 9)

    /**
     * Raw SwitchingProvider for id 10, so each get() wraps the session in a new HeaderService.
     * createRetrofitBuilder, the user service (id 7) and ApiLogoutWorker (id 30) each take their
     * own, and the worker receives the provider itself.
     */
    @JvmField
    val headerService: SwitchingProvider<HeaderService> = SwitchingProvider(this, 10)

    /**
     * Provider for id 8, the API service whose HTTP client carries TokenRefreshAuthenticator. The
     * user service, sector service and account repository call the server through it.
     */
    @JvmField
    val authenticatedRetrofitService: Provider<AuthenticatedRetrofitService> =
        LongValueLogger.cachedProvider(this, 8)

    /**
     * Provider for id 11, the AuthApi service built on a client that never gets an authenticator.
     */
    @JvmField
    val unauthenticatedRetrofitService: Provider<UnauthenticatedRetrofitService> =
        LongValueLogger.cachedProvider(this, 11)

    /**
     * Provider for id 7. createRequestTimeService pairs it with the session in a new
     * UsersRepository each time it is called.
     */
    @JvmField
    val userService: Provider<UserService> = LongValueLogger.cachedProvider(this, 7)

    /**
     * Provider for id 1. The state store, monitors, notification service, log-out use case and
     * onboarding check all take their VeldaLiaService from it.
     */
    @JvmField
    val alertService: Provider<VeldaLiaService> = LongValueLogger.cachedProvider(this, 1)

    /**
     * Provider for id 12. The initializer set (id 0) wraps it in the listener that it passes to
     * AlertServiceStarter.
     */
    @JvmField
    val dataLayerCommunicator: Provider<DataLayerCommunicator> = LongValueLogger.cachedProvider(this, 12)

    /**
     * DoubleCheck keeps the first AlertStateStoreImpl and locks while building it, so every reader
     * in this component shares one store.
     */
    @JvmField
    val alertStateStore: Provider<AlertStateStore> = DoubleCheck.provider(SwitchingProvider<AlertStateStore>(this, 13))

    /**
     * Provider for id 16, the Firebase Analytics wrapper. Id 15 hands back this provider's value
     * as the AnalyticsEvents binding.
     */
    @JvmField
    val firebaseAnalyticsService: Provider<FirebaseAnalyticsEvents> = LongValueLogger.cachedProvider(this, 16)

    /**
     * Provider for id 15. That branch builds nothing of its own and returns
     * firebaseAnalyticsService.get().
     */
    @JvmField
    val analyticsService: Provider<AnalyticsEvents> = LongValueLogger.cachedProvider(this, 15)

    /**
     * Provider for id 17. The beacon checker scheduler, beacon starter, session cleaner and
     * BeaconStateSyncer all read beacon addresses through it.
     */
    @JvmField
    val beaconStore: Provider<BeaconAddressStore> = LongValueLogger.cachedProvider(this, 17)

    /**
     * Provider for id 19, the plain unencrypted preferences. The bookmarks store and the launch
     * counter read from it.
     */
    @JvmField
    val sharedPreferences: Provider<SharedPreferences> = LongValueLogger.cachedProvider(this, 19)

    /**
     * Provider for id 18. The bookmarks store sits over the plain preferences from id 19, not the
     * encrypted file.
     */
    @JvmField
    val bookmarksStore: Provider<BookmarksStore> = LongValueLogger.cachedProvider(this, 18)

    /**
     * Provider for id 20. The wristband store serializes into the encrypted preferences with the
     * shared Moshi.
     */
    @JvmField
    val wristbandStore: Provider<WristbandStore> = LongValueLogger.cachedProvider(this, 20)

    /**
     * Provider for id 22. Only the notification service (id 21) reads it.
     */
    @JvmField
    val alertReceivedAudioPlayer: Provider<AlertReceivedAudioPlayer> = LongValueLogger.cachedProvider(this, 22)

    /**
     * Provider for id 21. The worker factories and the service checkers fetch it each time they
     * create a worker or a starter.
     */
    @JvmField
    val notificationService: Provider<NotificationServiceImpl> = LongValueLogger.cachedProvider(this, 21)

    /**
     * Provider for id 23, an ActivityNavigator over the application. The log-out use case and
     * AlertSentMonitor use it.
     */
    @JvmField
    val screensNavigator: Provider<ScreensNavigator> = LongValueLogger.cachedProvider(this, 23)

    /**
     * Provider for id 14. Building the monitor also builds a complete LogOutUseCase through
     * createLogOutUseCase.
     */
    @JvmField
    val alertAuthenticationTokenMonitor: Provider<AlertAuthenticationTokenMonitor> =
        LongValueLogger.cachedProvider(this, 14)

    /**
     * Provider for id 24. That branch also resolves a Vibrator, which differs by Android version.
     */
    @JvmField
    val alertSentMonitor: Provider<AlertSentMonitor> = LongValueLogger.cachedProvider(this, 24)

    /**
     * Provider for id 25. That branch joins the alert service to the notification service.
     */
    @JvmField
    val alertsReceivedMonitor: Provider<AlertsReceivedMonitor> = LongValueLogger.cachedProvider(this, 25)

    /**
     * Provider for id 26, backed by Crashlytics. Id 27 attaches it to the log tree, and id 0
     * passes it to TrackingUserIdentifier.
     */
    @JvmField
    val bugReportingService: Provider<BugReportingService> = LongValueLogger.cachedProvider(this, 26)

    /**
     * Provider for id 27. Building the tree attaches a bug-reporting listener to it.
     */
    @JvmField
    val timberTree: Provider<Timber.Tree> = LongValueLogger.cachedProvider(this, 27)

    /**
     * Provider for id 28. The launch counter keeps its count in the plain preferences.
     */
    @JvmField
    val appLaunchesCounter: Provider<AppLaunchesCounter> = LongValueLogger.cachedProvider(this, 28)

    /**
     * Raw SwitchingProvider for id 0, so every get() builds a whole new set of initializers. The
     * shared services inside them still come from their own providers.
     */
    @JvmField
    val appInitializers: SwitchingProvider<Set<AppInitializer>> = SwitchingProvider(this, 0)

    /**
     * SingleCheck keeps the first factory that id 29 produces. It does not lock, so threads racing
     * on the first get() may each build one before a single value is kept. The seven worker
     * factory fields below, ids 30 to 36, work the same way.
     */
    @JvmField
    val additionalTriggerModesWorkerFactory: Provider<Any> = SingleCheck.provider(SwitchingProvider<Any>(this, 29))

    /**
     * Factory for id 30. Each ApiLogoutWorker it creates gets a fresh HttpClientFactory and the
     * shared Moshi and session.
     */
    @JvmField
    val apiLogoutWorkerFactory: Provider<Any> = SingleCheck.provider(SwitchingProvider<Any>(this, 30))

    /**
     * Factory for id 31. Each worker it creates gets a new beacon starter from
     * createBeaconController.
     */
    @JvmField
    val beaconServiceCheckerWorkerFactory: Provider<Any> = SingleCheck.provider(SwitchingProvider<Any>(this, 31))

    /**
     * Factory for id 32. Each worker it creates gets a new wristband starter from
     * createWristbandController.
     */
    @JvmField
    val bleWristbandServiceCheckerWorkerFactory: Provider<Any> = SingleCheck.provider(SwitchingProvider<Any>(this, 32))

    @JvmField
    val createAlertDeletionReminderWorkerFactory: Provider<Any> = SingleCheck.provider(SwitchingProvider<Any>(this, 33))

    /**
     * Factory for id 34. Each worker it creates only needs the notification service.
     */
    @JvmField
    val localAlertEndedWorkerFactory: Provider<Any> = SingleCheck.provider(SwitchingProvider<Any>(this, 34))

    @JvmField
    val updateAlertDeletionRemindersWorkerFactory: Provider<Any> = SingleCheck.provider(SwitchingProvider<Any>(this, 35))

    /**
     * Factory for id 36. Each worker it creates gets a new sector use case and repository.
     */
    @JvmField
    val updateSelectedSectorWorkerFactory: Provider<Any> = SingleCheck.provider(SwitchingProvider<Any>(this, 36))

    /**
     * Raw SwitchingProvider for id 37. injectApplication hands over this provider, so the three
     * starters are built only when the application calls get().
     */
    @JvmField
    val foregroundServiceCheckers: SwitchingProvider<Set<UnitToUnitHandler>> = SwitchingProvider(this, 37)

    /**
     * Provider for id 38, which reads the deeplink_path_pattern string from the application's
     * resources.
     */
    @JvmField
    val appName: Provider<String> = LongValueLogger.cachedProvider(this, 38)

    /**
     * Provider for id 39, which reads the deeplink_path_advices string from the application's
     * resources.
     */
    @JvmField
    val appStringproviderImplProvider: Provider<String> = LongValueLogger.cachedProvider(this, 39)

    /**
     * Provider for id 40, the configuration store over the encrypted preferences.
     */
    @JvmField
    val preferencesStoreProvider: Provider<ConfigurationStore> = LongValueLogger.cachedProvider(this, 40)

    // The names the activity, view-model and service graphs use for the bindings above.
    val initializeAlertServiceUseCase: Provider<AlertStateStore> get() = alertStateStore
    /**
     * These getters return the very provider objects held by the fields they name, so any value a
     * provider keeps is shared under both names.
     */
    val querySource: Provider<NotificationServiceImpl> get() = notificationService
    val beaconRepository: Provider<BeaconAddressStore> get() = beaconStore
    val beaconAddressStoreProvider: Provider<BeaconAddressStore> get() = beaconStore
    val userServiceApiProvider: Provider<UserService> get() = userService
    val firebaseAnalyticsEventsProvider: Provider<FirebaseAnalyticsEvents> get() = firebaseAnalyticsService
    val bugReportingServiceProvider: Provider<BugReportingService> get() = bugReportingService
    val preferencesStore: Provider<ConfigurationStore> get() = preferencesStoreProvider
    val appStrings: Provider<String> get() = appStringproviderImplProvider

    /**
     * A second entry point to createAdditionalTriggersRepository. Each call makes a new repository
     * over the shared session.
     */
    fun createTriggersRepository(): AdditionalTriggersRepository = createAdditionalTriggersRepository()

    /**
     * A second entry point to createDataCollectionSettingsRepository. Each call returns a new
     * repository.
     */
    fun createSessionAuthenticator(): DataCollectionSettingsRepositoryImpl = createDataCollectionSettingsRepository()

    /**
     * Calling createLogOutUseCase here makes the alert, analytics, user, notification and
     * navigator providers build their objects during injection. appInitializers and
     * foregroundServiceCheckers stay unbuilt until the application calls their get().
     */
    override fun injectApplication(instance: AppEllesApplication) {
        // The provider is stored rather than a set, so the initializers are built on the
        // application's first get().
        instance.appInitializers = appInitializers
        // Resolved here, so the application keeps this one dispatcher instance.
        instance.coroutineDispatcherProvider = coroutinesDispatcherProvider.get()
        // The 8 must match the eight builder.put calls below. Adding or removing a worker factory
        // means changing this number and the builder size together.
        val builder = ImmutableMap.builderWithExpectedSize<String, Provider<Any>>(8)
        // The keys are the workers' fully qualified class names. The Hilt worker factory looks up
        // an entry by the class name WorkManager passes in, so moving or renaming a worker class
        // means changing its key here too.
        builder.put(
            "fr.sytabex.app_elles.services.triggers.AdditionalTriggerModesServiceCheckerWorker",
            additionalTriggerModesWorkerFactory
        )
        builder.put("fr.sytabex.appelles.core.network.services.user.ApiLogoutWorker", apiLogoutWorkerFactory)
        builder.put("fr.sytabex.appelles.beacon.services.BeaconServiceCheckerWorker", beaconServiceCheckerWorkerFactory)
        builder.put(
            "fr.sytabex.appelles.wristband.services.BleWristbandServiceCheckerWorker",
            bleWristbandServiceCheckerWorkerFactory
        )
        builder.put(
            "fr.sytabex.alerts.workers.CreateAlertDeletionReminderWorker",
            createAlertDeletionReminderWorkerFactory
        )
        builder.put("fr.sytabex.alerts.workers.LocalAlertEndedWorker", localAlertEndedWorkerFactory)
        builder.put(
            "fr.sytabex.alerts.workers.UpdateAlertDeletionRemindersWorker",
            updateAlertDeletionRemindersWorkerFactory
        )
        builder.put("fr.sytabex.sectors.workers.UpdateSelectedSectorWorker", updateSelectedSectorWorkerFactory)
        // buildOrThrow throws IllegalArgumentException when two puts use the same key, so each
        // worker class may appear only once.
        val workerFactories = builder.buildOrThrow()
        // The cast is unchecked, and generics are erased at runtime, so a wrong value type would
        // only show when a factory's result is used. Ids 29 to 36 all return WorkerAssistedFactory
        // objects.
        @Suppress("UNCHECKED_CAST")
        instance.workerFactory = WorkerFactoryModule_ProvideFactoryFactory.provideFactory(
            workerFactories as Map<String, javax.inject.Provider<WorkerAssistedFactory<out ListenableWorker>>>
        )
        // A new LogOutUseCase, separate from the one built inside AlertAuthenticationTokenMonitor.
        instance.logOutUseCase = createLogOutUseCase()
        instance.foregroundServiceCheckers = foregroundServiceCheckers
    }

    /**
     * Returns a new MainWorkerProvider bound to this component on every call.
     */
    override fun createMainWorkerProvider(): MainWorkerProvider {
        return MainWorkerProvider(self)
    }

    /**
     * Each receiver instance gets its own AdditionalTriggersRepository over the shared session.
     */
    override fun injectReceiver(instance: DisableAdditionalTriggerModesReceiver) {
        instance.triggersRepository = createAdditionalTriggersRepository()
    }

    /**
     * Returns an empty immutable set on every call, so no worker configuration comes from this
     * component.
     */
    override fun getWorkerConfiguration(): ImmutableSet<*> {
        return ImmutableSet.of<Any>()
    }

    /**
     * Returns a new BeaconScreenContent bound to this component on every call.
     */
    override fun getWorkerFactory(): BeaconScreenContent {
        return BeaconScreenContent(self)
    }

    /**
     * Builds a new beacon service starter on each call. Both provideApplication calls read the
     * same module, so application and notificationApplication are the same Application. Worker id
     * 31 and checker set id 37 both use this builder.
     */
    fun createBeaconController(): BeaconServiceStarter {
        val module = appModule
        val application = ApplicationContextModule_ProvideApplicationFactory.provideApplication(module)
        val addressStore = beaconStore.get()
        val notificationApplication = ApplicationContextModule_ProvideApplicationFactory.provideApplication(module)
        val notificationManager = NotificationManagerCompat.from(notificationApplication)
        val notifications = notificationService.get()
        // createBeaconRepository looks up WorkManager again, so this starter's scheduler is a new
        // object of its own.
        val beaconServiceCheckerScheduler = createBeaconRepository()
        return BeaconServiceStarter(application, addressStore, notificationManager, notifications, beaconServiceCheckerScheduler)
    }

    /**
     * Builds the cleaner that LogOutUseCase receives. BookmarksCleaner gets its store by field
     * assignment rather than through its constructor. The reminder canceller, session state and
     * users repository are new objects made for this one cleaner.
     */
    internal fun createBookmarksUseCase(): SessionCleaner {
        val addressStore = beaconStore.get()
        val bookmarks = bookmarksStore.get()
        val bookmarksCleaner = BookmarksCleaner()
        // Assigned right after construction, before the cleaner is passed to SessionCleaner.
        bookmarksCleaner.bookmarksStore = bookmarks
        val sessionState = createSessionState()
        val workManager = createPreferencesClient()
        val alertDeletionReminderCanceller = AlertDeletionReminderCanceller(sessionState, workManager)
        val usersRepository = createRequestTimeService()
        val wristbands = wristbandStore.get()
        return SessionCleaner(addressStore, bookmarksCleaner, alertDeletionReminderCanceller, usersRepository, wristbands)
    }

    /**
     * Makes a new repository over the shared session on each call, so id 0 and id 12 each get
     * their own.
     */
    fun createDataCollectionSettingsRepository(): DataCollectionSettingsRepositoryImpl {
        val currentSession = session.get()
        return DataCollectionSettingsRepositoryImpl(currentSession)
    }

    /**
     * Makes a new repository over the shared session on each call. Receivers, the worker for id
     * 29, id 0 and id 37 each get their own.
     */
    fun createAdditionalTriggersRepository(): AdditionalTriggersRepository {
        return AdditionalTriggersRepository(session.get())
    }

    /**
     * Builds a new LogOutUseCase on every call, including a new SessionCleaner and
     * UsersRepository. AlertAuthenticationTokenMonitor and injectApplication each get their own
     * instance.
     */
    internal fun createLogOutUseCase(): LogOutUseCase {
        val alerts = alertService.get()
        val analytics = analyticsService.get()
        // UserDataCleaner is the SessionState class imported under a second name. This line builds
        // the same kind of object as createSessionState(), with its own WorkManager lookup.
        val userDataCleaner = UserDataCleaner(session.get(), createPreferencesClient())
        // createBookmarksUseCase makes its own UsersRepository, separate from the one built a few
        // lines below for LogOutUseCase itself.
        val sessionCleaner = createBookmarksUseCase()
        val dispatchers = coroutinesDispatcherProvider.get()
        val notifications = notificationService.get()
        val navigator = screensNavigator.get()
        val usersRepository = createRequestTimeService()
        return LogOutUseCase(
            alerts,
            analytics,
            userDataCleaner,
            sessionCleaner,
            dispatchers,
            notifications,
            navigator,
            usersRepository
        )
    }

    /**
     * Returns a new, partly configured HttpClientFactory. The cache, header, offline and
     * short-cache interceptors are set and the authenticator is left unset; id 8 sets one on its
     * own copy. The cache may be null when id 9 failed, and each call makes a new HeaderService
     * through the raw headerService provider.
     */
    fun createRetrofitBuilder(): HttpClientFactory {
        val cache = httpCache.get()
        val headerInterceptor = HeaderInterceptor(headerService.get())
        val offlineCacheInterceptor = OfflineCacheInterceptor(ApplicationContextModule_ProvideApplicationFactory.provideApplication(appModule))
        val shortCacheInterceptor = ShortCacheInterceptor()
        val httpClientFactory = HttpClientFactory()
        httpClientFactory.cache = cache
        httpClientFactory.headerInterceptor = headerInterceptor
        httpClientFactory.offlineCacheInterceptor = offlineCacheInterceptor
        httpClientFactory.shortCacheInterceptor = shortCacheInterceptor
        return httpClientFactory
    }

    /**
     * Wraps the application in a new AppWrapper on each call. Only the onboarding check uses it.
     */
    fun createAppWrapper(): AppWrapper {
        val application = ApplicationContextModule_ProvideApplicationFactory.provideApplication(appModule)
        return AppWrapper(application)
    }

    /**
     * Makes a new scheduler on each call, with the shared beacon store and a fresh WorkManager
     * lookup.
     */
    fun createBeaconRepository(): BeaconServiceCheckerScheduler {
        val addressStore = beaconStore.get()
        val workManager = createPreferencesClient()
        return BeaconServiceCheckerScheduler(addressStore, workManager)
    }

    /**
     * Same shape as createBeaconRepository, for the wristband store.
     */
    fun createWristbandRepository(): WristbandCheckerScheduler {
        val wristbands = wristbandStore.get()
        val workManager = createPreferencesClient()
        return WristbandCheckerScheduler(wristbands, workManager)
    }

    /**
     * Makes a new SectorsRepository on each call. Its remote goes through the authenticated API
     * service, and a new UsersRepository is built for it.
     */
    fun createSectorsService(): SectorsRepository {
        val retrofitService = authenticatedRetrofitService.get()
        val sectorServiceRemote = SectorServiceRemote(retrofitService)
        val currentSession = session.get()
        val usersRepository = createRequestTimeService()
        return SectorsRepository(sectorServiceRemote, currentSession, usersRepository)
    }

    /**
     * Only the sector worker (id 36) calls this. Each call builds a new SectorsRepository with it.
     */
    fun createSectorsRepository(): UpdateSelectedSectorUseCaseImpl {
        return UpdateSelectedSectorUseCaseImpl(analyticsService.get(), createSectorsService())
    }

    /**
     * Makes a new SessionState on each call. createUpdateAlertDeletionRemindersUseCase calls this
     * three times and so gets three separate instances.
     */
    fun createSessionState(): SessionState {
        return SessionState(session.get(), createPreferencesClient())
    }

    /**
     * Makes a new UsersRepository on each call over the shared session and user service. Each of
     * the many builders that call it holds its own repository.
     */
    fun createRequestTimeService(): UsersRepository {
        return UsersRepository(session.get(), userService.get())
    }

    /**
     * Looks up WorkManager's process-wide instance from the application on each call rather than
     * storing one. Every scheduler and canceller in this component gets its WorkManager here.
     */
    fun createPreferencesClient(): WorkManagerImpl {
        return WorkManagerImpl.getInstance(ApplicationContextModule_ProvideApplicationFactory.provideApplication(appModule))
    }

    /**
     * Mirrors createBeaconController for the wristband service. The wristband store is read once
     * for the scheduler and again for the starter.
     */
    fun createWristbandController(): WristbandServiceStarter {
        val module = appModule
        val application = ApplicationContextModule_ProvideApplicationFactory.provideApplication(module)
        val notificationApplication = ApplicationContextModule_ProvideApplicationFactory.provideApplication(module)
        val notificationManager = NotificationManagerCompat.from(notificationApplication)
        val notifications = notificationService.get()
        val wristbandCheckerScheduler = createWristbandRepository()
        val wristbands = wristbandStore.get()
        return WristbandServiceStarter(application, notificationManager, notifications, wristbandCheckerScheduler, wristbands)
    }

    /** Builds the dependency selected by [id] on each call to [get]. */
    class SwitchingProvider<T>(
        @JvmField val appComponent: AppComponent2,
        @JvmField val id: Int
    ) : Provider<T> {
        @Suppress("UNCHECKED_CAST")
        override fun get(): T {
            // An id without a branch reaches else and throws AssertionError carrying that id, on
            // its first get() rather than when the provider is created.
            return when (id) {
                0 -> {
                    // The expected size is only a capacity hint to Guava. The finished set keeps
                    // insertion order: AlertServiceStarter, CoreInitializer, BeaconStateSyncer,
                    // AppLaunchesInitializer, then WristbandStateUpdater.
                    val builder = ImmutableSet.builderWithExpectedSize<AppInitializer>(4)
                    val alerts = appComponent.alertService.get()
                    val communicator = appComponent.dataLayerCommunicator.get()
                    // DataLayerAlertListener is AlertPreferencesManager under an import alias, and
                    // here it wraps the shared communicator from id 12.
                    val dataLayerAlertListener = DataLayerAlertListener(communicator)
                    val alertServiceStarter = AlertServiceStarter(alerts, dataLayerAlertListener)
                    val stateStore = appComponent.alertStateStore.get()
                    val tokenMonitor = appComponent.alertAuthenticationTokenMonitor.get()
                    val sentMonitor = appComponent.alertSentMonitor.get()
                    val receivedMonitor = appComponent.alertsReceivedMonitor.get()
                    val firebaseAnalytics = appComponent.firebaseAnalyticsService.get()
                    val bugReporting = appComponent.bugReportingService.get()
                    val dataCollectionSettingsRepository = appComponent.createDataCollectionSettingsRepository()
                    // Combines analytics, crash reporting and a data-collection settings
                    // repository built just for this identifier.
                    val trackingUserIdentifier = TrackingUserIdentifier(firebaseAnalytics, bugReporting, dataCollectionSettingsRepository)
                    val additionalTriggersRepository = appComponent.createAdditionalTriggersRepository()
                    val workManager = appComponent.createPreferencesClient()
                    val additionalTriggersWorkerScheduler =
                        AdditionalTriggersWorkerScheduler(additionalTriggersRepository, workManager)
                    val tree = appComponent.timberTree.get()
                    // The spread array makes a two-element set. ImmutableSet.Builder drops any
                    // element equal to one already added.
                    builder.addAll(
                        setOf(
                            *arrayOf<AppInitializer>(
                                alertServiceStarter,
                                CoreInitializer(
                                    stateStore,
                                    tokenMonitor,
                                    sentMonitor,
                                    receivedMonitor,
                                    trackingUserIdentifier,
                                    additionalTriggersWorkerScheduler,
                                    tree
                                )
                            )
                        )
                    )
                    // A fresh scheduler, separate from the one inside any beacon starter.
                    val beaconServiceCheckerScheduler = appComponent.createBeaconRepository()
                    val addressStore = appComponent.beaconStore.get()
                    builder.addAll(setOf(BeaconStateSyncer(beaconServiceCheckerScheduler, addressStore)))
                    val launchesCounter = appComponent.appLaunchesCounter.get()
                    builder.addAll(setOf(AppLaunchesInitializer(launchesCounter)))
                    val wristbandCheckerScheduler = appComponent.createWristbandRepository()
                    val wristbands = appComponent.wristbandStore.get()
                    builder.addAll(setOf(WristbandStateUpdater(wristbandCheckerScheduler, wristbands)))
                    builder.build() as T
                }

                1 -> {
                    val application = ApplicationContextModule_ProvideApplicationFactory.provideApplication(appComponent.appModule)
                    val dispatchers = appComponent.coroutinesDispatcherProvider.get()
                    // The provider is passed rather than a scheduler. VeldaLiaService therefore
                    // gets a new LocalAlertEndedScheduler each time it asks, not one fixed at
                    // construction.
                    val schedulerProvider = appComponent.localAlertEndedSchedulerProvider
                    // The alert user provider reads users through a UsersRepository made for it
                    // alone.
                    val usersRepository = appComponent.createRequestTimeService()
                    val alertUserProvider = AlertUserProvider(usersRepository)
                    VeldaLiaService(application, dispatchers, schedulerProvider, alertUserProvider) as T
                }

                2 -> {
                    val defaultDispatcher = Dispatchers.Default
                    val ioDispatcher = Dispatchers.IO
                    val mainDispatcher = Dispatchers.Main
                    // The first two slots both receive Dispatchers.Default, and IO and Main fill
                    // the last two.
                    CoroutinesDispatcherProvider(defaultDispatcher, defaultDispatcher, ioDispatcher, mainDispatcher) as T
                }

                3 -> {
                    // Each get() looks up WorkManager afresh, so VeldaLiaService's schedulers do
                    // not share one object.
                    val workManager = appComponent.createPreferencesClient()
                    LocalAlertEndedScheduler(workManager) as T
                }

                4 -> {
                    // The session stores its data in the encrypted file and serializes with the
                    // shared Moshi.
                    val preferences = appComponent.encryptedSharedPreferences.get()
                    val moshi = appComponent.moshi.get()
                    SharedPrefsSession(preferences, moshi) as T
                }

                5 -> {
                    val application = ApplicationContextModule_ProvideApplicationFactory.provideApplication(appComponent.appModule)
                    val packageName = application.packageName
                    val factory = EncryptedPreferencesFactory(application, packageName)
                    // create() is tried first, and a GeneralSecurityException,
                    // FileNotFoundException or IOException is handed to recreate().
                    // FileNotFoundException extends IOException, but both clauses make the same
                    // call. Any other exception leaves get() and reaches every provider that
                    // depends on id 5.
                    val preferences: EncryptedSharedPreferences = try {
                        factory.create()
                    } catch (e: GeneralSecurityException) {
                        factory.recreate(e)
                    } catch (e: FileNotFoundException) {
                        factory.recreate(e)
                    } catch (e: IOException) {
                        factory.recreate(e)
                    }
                    preferences as T
                }

                6 -> {
                    // The JSON adapter factory is appended at the end of the builder's list, while
                    // the three type adapters go through the builder method, ahead of it.
                    val builder = Moshi.Builder()
                    val kotlinJsonAdapterFactory = KotlinJsonAdapterFactory()
                    // Moshi tries factories added with add() before those added with addLast(), so
                    // the three type adapters take over their types from KotlinJsonAdapterFactory
                    // whatever the call order here.
                    builder.addLast(kotlinJsonAdapterFactory)
                    builder.add(DaltaVoStatusTypeAdapter())
                    builder.add(NotificationTypeTypeAdapter())
                    builder.add(UserRoleTypeAdapter())
                    builder.build() as T
                }

                7 -> {
                    // The user service talks to both the authenticated and the unauthenticated
                    // API, and it receives a new HeaderService.
                    val retrofitService = appComponent.authenticatedRetrofitService.get()
                    val application = ApplicationContextModule_ProvideApplicationFactory.provideApplication(appComponent.appModule)
                    val headers = appComponent.headerService.get()
                    val moshi = appComponent.moshi.get()
                    val currentSession = appComponent.session.get()
                    val unauthenticatedService = appComponent.unauthenticatedRetrofitService.get()
                    UserServiceImpl(retrofitService, application, headers, moshi, currentSession, unauthenticatedService) as T
                }

                8 -> {
                    // Two HTTP clients are built from two separate HttpClientFactory instances:
                    // one for the main service and one for token refresh.
                    val moshi = appComponent.moshi.get()
                    val httpClientFactory = appComponent.createRetrofitBuilder()
                    // The cast throws ClassCastException unless the application object is an
                    // AppEllesApplication.
                    val application = ApplicationContextModule_ProvideApplicationFactory.provideApplication(appComponent.appModule) as AppEllesApplication
                    val refreshMoshi = appComponent.moshi.get()
                    val refreshHttpClientFactory = appComponent.createRetrofitBuilder()
                    // The refresh API runs on a client whose factory never gets an authenticator,
                    // so its requests do not go through TokenRefreshAuthenticator.
                    val refreshTokenApi = RetrofitFactory.create(
                        ApiSettings.baseUrl,
                        refreshMoshi,
                        refreshHttpClientFactory.build()
                    ).create(RefreshTokenApi::class.java)
                    val currentSession = appComponent.session.get()
                    val authenticator = TokenRefreshAuthenticator(application, refreshTokenApi, currentSession)
                    // Only the main factory receives the authenticator, and it is assigned before
                    // build() is called on that factory.
                    httpClientFactory.authenticator = authenticator
                    RetrofitFactory.create(ApiSettings.baseUrl, moshi, httpClientFactory.build())
                        .create(AuthenticatedRetrofitService::class.java) as T
                }

                9 -> {
                    val context: Context = ApplicationContextModule_ProvideApplicationFactory.provideApplication(appComponent.appModule)
                    // cache starts null and stays null if any step throws. In that case the error
                    // goes to Timber, and HttpClientFactory later receives null.
                    var cache: Cache? = null
                    try {
                        val cacheDir = context.cacheDir
                        val file = File(cacheDir, "http-cache")
                        // 10L * 1024 * 1024 is 10,485,760 bytes, the maximum size of the
                        // http-cache folder under the app's cache directory.
                        cache = Cache(file, 10L * 1024 * 1024)
                    } catch (e: Exception) {
                        Timber.e(e, "Could not create Cache!")
                    }
                    cache as T
                }

                10 -> {
                    // Runs on every get(), because headerService is not wrapped in DoubleCheck or
                    // SingleCheck.
                    val currentSession = appComponent.session.get()
                    HeaderService(currentSession) as T
                }

                11 -> {
                    val moshi = appComponent.moshi.get()
                    // This client gets the header and cache interceptors but no authenticator,
                    // since createRetrofitBuilder never sets one.
                    val httpClientFactory = appComponent.createRetrofitBuilder()
                    RetrofitFactory.create(ApiSettings.baseUrl, moshi, httpClientFactory.build())
                        .create(UnauthenticatedRetrofitService::class.java) as T
                }

                12 -> {
                    val dispatchers = appComponent.coroutinesDispatcherProvider.get()
                    // The data client is built from the application with the default API settings.
                    val application = ApplicationContextModule_ProvideApplicationFactory.provideApplication(appComponent.appModule)
                    val dataClient = Wearable.getDataClient(application)
                    // The communicator receives a data-collection repository made just for it.
                    val dataCollectionSettingsRepository = appComponent.createDataCollectionSettingsRepository()
                    DataLayerCommunicator(dispatchers, dataClient, dataCollectionSettingsRepository) as T
                }

                13 -> {
                    // This branch is reached only through the DoubleCheck in alertStateStore, so
                    // it runs once per component.
                    val alerts = appComponent.alertService.get()
                    AlertStateStoreImpl(alerts) as T
                }

                14 -> {
                    val alerts = appComponent.alertService.get()
                    val dispatchers = appComponent.coroutinesDispatcherProvider.get()
                    // The monitor holds its own LogOutUseCase, built separately from the one
                    // injected into the application.
                    val logOutUseCase = appComponent.createLogOutUseCase()
                    AlertAuthenticationTokenMonitor(alerts, dispatchers, logOutUseCase) as T
                }

                // The AnalyticsEvents binding is whatever firebaseAnalyticsService returns, not a
                // separate object built here.
                15 -> appComponent.firebaseAnalyticsService.get() as T

                16 -> {
                    // Firebase.analytics keeps one FirebaseAnalytics for the default app: only the
                    // first call gets the instance, later calls reuse it.
                    val firebaseAnalytics = Firebase.analytics
                    FirebaseAnalyticsEvents(firebaseAnalytics) as T
                }

                17 -> {
                    // Beacon addresses are kept in the encrypted preferences.
                    val preferences = appComponent.encryptedSharedPreferences.get()
                    SharedPrefsBeaconAddressStore(preferences) as T
                }

                18 -> {
                    // Bookmarks are kept in the plain preferences from id 19, unlike the beacon
                    // and wristband stores.
                    val preferences = appComponent.sharedPreferences.get()
                    SharedPrefsBookmarksStore(preferences) as T
                }

                19 -> {
                    val context: Context = ApplicationContextModule_ProvideApplicationFactory.provideApplication(appComponent.appModule)
                    // With a package name "a.b", the file name is
                    // "a.b_preferences". That is the same name Android uses for the default shared
                    // preferences, so both APIs read the same file.
                    val sharedPreferences = context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)
                    sharedPreferences as T
                }

                20 -> {
                    val preferences = appComponent.encryptedSharedPreferences.get()
                    val moshi = appComponent.moshi.get()
                    SharedPrefsWristbandStore(preferences, moshi) as T
                }

                21 -> {
                    // alertService.get() is called twice in this branch, once for the service
                    // itself and once for AlertNotifier, both through the same provider.
                    val audioPlayer = appComponent.alertReceivedAudioPlayer.get()
                    val alerts = appComponent.alertService.get()
                    val analytics = appComponent.analyticsService.get()
                    val application = ApplicationContextModule_ProvideApplicationFactory.provideApplication(appComponent.appModule)
                    val dispatchers = appComponent.coroutinesDispatcherProvider.get()
                    val notifierAlerts = appComponent.alertService.get()
                    val alertNotifier = AlertNotifier(notifierAlerts)
                    val notificationApplication = ApplicationContextModule_ProvideApplicationFactory.provideApplication(appComponent.appModule)
                    val notificationManager = NotificationManagerCompat.from(notificationApplication)
                    // SectorUpdateScheduler gets its own WorkManager lookup.
                    val workManager = appComponent.createPreferencesClient()
                    val sectorUpdateScheduler = SectorUpdateScheduler(workManager)
                    val usersRepository = appComponent.createRequestTimeService()
                    NotificationServiceImpl(
                        audioPlayer,
                        alerts,
                        analytics,
                        application,
                        dispatchers,
                        alertNotifier,
                        notificationManager,
                        sectorUpdateScheduler,
                        usersRepository
                    ) as T
                }

                22 -> {
                    val application = ApplicationContextModule_ProvideApplicationFactory.provideApplication(appComponent.appModule)
                    // The audio player only needs the application.
                    AlertReceivedAudioPlayer(application) as T
                }

                23 -> {
                    val application = ApplicationContextModule_ProvideApplicationFactory.provideApplication(appComponent.appModule)
                    ActivityNavigator(application) as T
                }

                24 -> {
                    val alerts = appComponent.alertService.get()
                    val dispatchers = appComponent.coroutinesDispatcherProvider.get()
                    val navigator = appComponent.screensNavigator.get()
                    val workManager = appComponent.createPreferencesClient()
                    val alertWorkScheduler = AlertWorkScheduler(workManager)
                    val application = ApplicationContextModule_ProvideApplicationFactory.provideApplication(appComponent.appModule)
                    val applicationContextHolder = ApplicationContextHolder(application)
                    val context: Context = ApplicationContextModule_ProvideApplicationFactory.provideApplication(appComponent.appModule)
                    // From API level S (31) on, the vibrator comes from
                    // VibratorManager.defaultVibrator; earlier levels read the older vibrator
                    // service. Either path gives null when the service is missing, and null is
                    // passed to AlertSentMonitor as it is.
                    val vibrator: Vibrator? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        val systemService = context.getSystemService("vibrator_manager")
                        // The is-check turns an unexpected service type into null. The older
                        // branch uses a plain cast, which passes null through but would throw on a
                        // wrong type.
                        val manager: VibratorManager? = if (systemService is VibratorManager) {
                            systemService
                        } else {
                            null
                        }
                        manager?.defaultVibrator
                    } else {
                        context.getSystemService("vibrator") as Vibrator?
                    }
                    AlertSentMonitor(alerts, dispatchers, navigator, alertWorkScheduler, applicationContextHolder, vibrator) as T
                }

                25 -> {
                    // The monitor routes received alerts to the shared notification service.
                    val alerts = appComponent.alertService.get()
                    val dispatchers = appComponent.coroutinesDispatcherProvider.get()
                    val notifications = appComponent.notificationService.get()
                    AlertsReceivedMonitor(alerts, dispatchers, notifications) as T
                }

                26 -> {
                    // FirebaseCrashlytics.getInstance() returns the Crashlytics instance of the
                    // default Firebase app.
                    val crashlytics = FirebaseCrashlytics.getInstance()
                    CrashlyticsBugReportingService(crashlytics) as T
                }

                27 -> {
                    val bugReporting = appComponent.bugReportingService.get()
                    // ServicesModule is LoggerHolder under an import alias, and the tree returned
                    // is the one this branch hands out.
                    val logTree = ServicesModule.logger.value
                    val listener = BugReportingLogListener(bugReporting)
                    // Each run of this branch appends a listener, so running it twice on the same
                    // tree would leave two bug-reporting listeners attached.
                    logTree.listeners.add(listener)
                    logTree as T
                }

                28 -> {
                    val preferences = appComponent.sharedPreferences.get()
                    AppLaunchesCounter(preferences) as T
                }

                // Each create() builds a fresh AdditionalTriggersServiceStarter for that one
                // worker. The notification service and session come from the shared providers.
                29 -> object : WorkerAssistedFactory<ListenableWorker> {
                    override fun create(context: Context, parameters: WorkerParameters): ListenableWorker {
                        val module = appComponent.appModule
                        val application = ApplicationContextModule_ProvideApplicationFactory.provideApplication(module)
                        val notificationApplication = ApplicationContextModule_ProvideApplicationFactory.provideApplication(module)
                        val notificationManager = NotificationManagerCompat.from(notificationApplication)
                        val notifications = appComponent.notificationService.get()
                        val additionalTriggersRepository = appComponent.createAdditionalTriggersRepository()
                        val serviceStarter = AdditionalTriggersServiceStarter(
                            application,
                            notificationManager,
                            notifications,
                            additionalTriggersRepository
                        )
                        return AdditionalTriggerModesServiceCheckerWorker(context, parameters, serviceStarter)
                    }
                } as T

                30 -> object : WorkerAssistedFactory<ListenableWorker> {
                    override fun create(context: Context, parameters: WorkerParameters): ListenableWorker {
                        // The worker receives the headerService provider itself, the base URL,
                        // Moshi, the session and a new HttpClientFactory that has no authenticator
                        // set.
                        return ApiLogoutWorker(
                            context,
                            parameters,
                            ApiSettings.baseUrl,
                            appComponent.headerService,
                            appComponent.moshi.get(),
                            appComponent.createRetrofitBuilder(),
                            appComponent.session.get()
                        )
                    }
                } as T

                31 -> object : WorkerAssistedFactory<ListenableWorker> {
                    override fun create(context: Context, parameters: WorkerParameters): ListenableWorker {
                        // Each worker gets a new beacon starter with its own scheduler.
                        return BeaconServiceCheckerWorker(context, parameters, appComponent.createBeaconController())
                    }
                } as T

                32 -> object : WorkerAssistedFactory<ListenableWorker> {
                    override fun create(context: Context, parameters: WorkerParameters): ListenableWorker {
                        // Each worker gets a new wristband starter with its own scheduler.
                        return BleWristbandServiceCheckerWorker(context, parameters, appComponent.createWristbandController())
                    }
                } as T

                33 -> object : WorkerAssistedFactory<ListenableWorker> {
                    override fun create(context: Context, parameters: WorkerParameters): ListenableWorker {
                        // The use case is built for each worker from the shared state store, alert
                        // service and notification service.
                        return CreateAlertDeletionReminderWorker(
                            context,
                            parameters,
                            appComponent.coroutinesDispatcherProvider.get(),
                            CreateAlertDeletionReminderUseCase(
                                appComponent.alertStateStore.get(),
                                appComponent.alertService.get(),
                                appComponent.notificationService.get()
                            )
                        )
                    }
                } as T

                34 -> object : WorkerAssistedFactory<ListenableWorker> {
                    override fun create(context: Context, parameters: WorkerParameters): ListenableWorker {
                        // Each worker only receives the shared notification service.
                        return LocalAlertEndedWorker(context, parameters, appComponent.notificationService.get())
                    }
                } as T

                35 -> object : WorkerAssistedFactory<ListenableWorker> {
                    override fun create(context: Context, parameters: WorkerParameters): ListenableWorker {
                        // Goes through the companion builder, which makes three separate
                        // SessionState instances for each worker.
                        return UpdateAlertDeletionRemindersWorker(
                            context,
                            parameters,
                            appComponent.coroutinesDispatcherProvider.get(),
                            createUpdateAlertDeletionRemindersUseCase(appComponent)
                        )
                    }
                } as T

                36 -> object : WorkerAssistedFactory<ListenableWorker> {
                    override fun create(context: Context, parameters: WorkerParameters): ListenableWorker {
                        // Each worker gets a new UpdateSelectedSectorUseCaseImpl and a new
                        // SectorsRepository.
                        return UpdateSelectedSectorWorker(context, parameters, appComponent.createSectorsRepository())
                    }
                } as T

                37 -> {
                    // The 3 matches the three builder.addAll calls below, one each for additional
                    // triggers, beacon and wristband. Keep them in step when adding a checker.
                    val builder = ImmutableSet.builderWithExpectedSize<UnitToUnitHandler>(3)
                    // The first starter is built inline the same way as in id 29. The other two
                    // come from the component's create* helpers, each with its own scheduler and
                    // WorkManager lookup.
                    val module = appComponent.appModule
                    val application = ApplicationContextModule_ProvideApplicationFactory.provideApplication(module)
                    val notificationApplication = ApplicationContextModule_ProvideApplicationFactory.provideApplication(module)
                    val notificationManager = NotificationManagerCompat.from(notificationApplication)
                    val notifications = appComponent.notificationService.get()
                    val additionalTriggersRepository = appComponent.createAdditionalTriggersRepository()
                    builder.addAll(
                        setOf(
                            AdditionalTriggersServiceStarter(
                                application,
                                notificationManager,
                                notifications,
                                additionalTriggersRepository
                            )
                        )
                    )
                    builder.addAll(setOf(appComponent.createBeaconController()))
                    builder.addAll(setOf(appComponent.createWristbandController()))
                    builder.build() as T
                }

                38 -> {
                    val resources: Resources = ApplicationContextModule_ProvideApplicationFactory.provideApplication(appComponent.appModule).resources
                    // Read from the application's resources at get() time, and exposed through the
                    // appName field.
                    val string = resources.getString(R.string.deeplink_path_pattern)
                    string as T
                }

                39 -> {
                    val resources: Resources = ApplicationContextModule_ProvideApplicationFactory.provideApplication(appComponent.appModule).resources
                    // Read the same way, and exposed as both appStringproviderImplProvider and
                    // appStrings.
                    val string = resources.getString(R.string.deeplink_path_advices)
                    string as T
                }

                40 -> {
                    // The configuration store shares the encrypted file and the Moshi instance
                    // with the session and the wristband store.
                    val preferences = appComponent.encryptedSharedPreferences.get()
                    val moshi = appComponent.moshi.get()
                    SharedPrefsConfigurationStore(preferences, moshi) as T
                }

                else -> throw AssertionError(id)
            }
        }
    }

    /**
     * Entry points for other graphs. Each function takes the component explicitly and builds new
     * objects on every call.
     */
    companion object {
        /**
         * Returns the same kind of object as createAccountRepository, newly built on each call.
         */
        @JvmStatic
        fun newAnalyticsPresenter(component: AppComponent2): AccountRepository = createAccountRepository(component)

        /**
         * Returns createBeaconManager's result, so calling it applies the scan periods again.
         */
        @JvmStatic
        fun createBeaconDataSource(component: AppComponent2): BeaconManager = createBeaconManager(component)

        /** The onboarding check (the permissions granted and the stored user), as the activity graph names it. */
        @JvmStatic
        fun create(component: AppComponent2): IsOnBoardingNeededUseCaseImpl = createIsOnBoardingNeededUseCase(component)

        /** The login view model's onboarding check. */
        @JvmStatic
        fun provideAlertsController(component: AppComponent2): IsOnBoardingNeededUseCaseImpl = createIsOnBoardingNeededUseCase(component)

        /** The API service without an authenticator, for the dispatch activity. */
        @JvmStatic
        fun createAuthenticatedRetrofitService(component: AppComponent2): ApiService = createApiService(component)

        /**
         * Gives the same result as createAuthenticatedRetrofitService, a new API service on each
         * call.
         */
        @JvmStatic
        fun provideAppElleService(component: AppComponent2): ApiService = createApiService(component)

        /**
         * Delegates to createUpdateAlertDeletionRemindersUseCase, so each call builds a new use
         * case.
         */
        @JvmStatic
        fun provideNotificationsHelper(component: AppComponent2): UpdateAlertDeletionRemindersUseCase =
            createUpdateAlertDeletionRemindersUseCase(component)

        @JvmStatic
        fun createAccountRepository(component: AppComponent2): AccountRepository {
            // The remote account service combines analytics, the authenticated API and Moshi, and
            // it is paired with a new UsersRepository.
            val analytics = component.analyticsService.get()
            val retrofitService = component.authenticatedRetrofitService.get()
            val moshi = component.moshi.get()
            val remoteAccountService = RemoteAccountService(analytics, retrofitService, moshi)
            val usersRepository = component.createRequestTimeService()
            return AccountRepository(remoteAccountService, usersRepository)
        }

        @JvmStatic
        fun createBeaconManager(component: AppComponent2): BeaconManager {
            // BeaconManager.getInstanceForApplication returns the library's single manager for the
            // app, so the periods set below change that shared manager for every caller.
            val manager = BeaconManager.getInstanceForApplication(ApplicationContextModule_ProvideApplicationFactory.provideApplication(component.appModule))
            // The periods are in milliseconds: a 500 ms pause between background scans, then an
            // 1100 ms scan. The LogManager lines only log and do not change the settings.
            LogManager.d("BeaconManager", "API setBackgroundBetweenScanPeriod 500")
            manager.backgroundBetweenScanPeriod = 500L
            // On API level O (26) and later only a warning is logged, and the 500 ms value is
            // still set.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                LogManager.w(
                    "BeaconManager",
                    "Setting a short backgroundBetweenScanPeriod has no effect on Android 8+, which is limited to scanning every ~15 minutes"
                )
            }
            LogManager.d("BeaconManager", "API setBackgroundScanPeriod 1100")
            manager.backgroundScanPeriod = 1100L
            return manager
        }

        @JvmStatic
        fun createApiService(component: AppComponent2): ApiService {
            // Builds a client with createRetrofitBuilder, which leaves out the authenticator, and
            // a new Retrofit service on each call.
            val moshi = component.moshi.get()
            val httpClientFactory = component.createRetrofitBuilder()
            return RetrofitFactory.create(ApiSettings.baseUrl, moshi, httpClientFactory.build())
                .create(ApiService::class.java)
        }

        @JvmStatic
        fun createIsOnBoardingNeededUseCase(component: AppComponent2): IsOnBoardingNeededUseCaseImpl {
            // The check combines the app wrapper with a StoredUserChecker over the alert service
            // and a new UsersRepository.
            val appWrapper = component.createAppWrapper()
            val alerts = component.alertService.get()
            val usersRepository = component.createRequestTimeService()
            val storedUserChecker = StoredUserChecker(alerts, usersRepository)
            return IsOnBoardingNeededUseCaseImpl(appWrapper, storedUserChecker)
        }

        @JvmStatic
        fun createUpdateAlertDeletionRemindersUseCase(component: AppComponent2): UpdateAlertDeletionRemindersUseCase {
            // The canceller, the scheduler and the use case each receive their own SessionState,
            // and the canceller and scheduler each look up WorkManager separately.
            return UpdateAlertDeletionRemindersUseCase(
                AlertDeletionReminderCanceller(component.createSessionState(), component.createPreferencesClient()),
                AlertDeletionReminderScheduler(
                    component.alertStateStore.get(),
                    component.alertService.get(),
                    component.createSessionState(),
                    component.createPreferencesClient()
                ),
                component.createSessionState()
            )
        }
    }
}
