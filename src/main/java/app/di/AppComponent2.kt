package app.di

import Dd.U_2
import alert.listeners.AlertAuthenticationTokenMonitor
import alert.listeners.AlertReceivedAudioPlayer
import alert.listeners.AlertSentMonitor
import alert.listeners.AlertServiceImpl
import alert.listeners.AlertsReceivedMonitor
import alert.listeners.DataLayerAlertListener
import analytics.AnalyticsEvents
import analytics.FirebaseAnalyticsEvents
import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.content.res.Resources
import android.os.Build
import android.os.Vibrator
import android.os.VibratorManager
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import app.account.RemoteAccountService
import app.account.repo.AccountRepository
import app.alert.AlertStateStore
import app.alertcheck.AlertStateChecker
import app.alerts.AlertDeletionReminderCanceller
import app.alerts.AlertDeletionReminderScheduler
import app.alerts.CreateAlertDeletionReminderUseCase
import app.alerts.LocalAlertEndedScheduler
import app.alerts.UpdateAlertDeletionRemindersUseCase
import app.alertstate.AlertNotifier
import app.alertstate.AlertStateStoreImpl
import app.alertstate.AlertUserProvider
import app.alertstate.AlertWorkScheduler
import app.auth.RefreshTokenApi
import app.auth.TokenRefreshAuthenticator
import app.beacon2.BeaconServiceCheckerScheduler
import app.beacon2.BeaconServiceStarter
import app.beacon2.BeaconStateSyncer
import app.bookmarks.BookmarksStore
import app.bookmarks.SharedPrefsBookmarksStore
import app.bugreporting.BugReportingService
import app.bugreporting.CrashlyticsBugReportingService
import app.cleanup.BookmarksCleaner
import app.config.ConfigurationStore
import app.config.SharedPrefsConfigurationStore
import app.coroutines.CoroutinesDispatcherProvider
import app.datalayer.DataLayerCommunicator
import app.init.AlertServiceStarter
import app.init.CoreInitializer
import app.initializer.AppInitializer
import app.launches.AppLaunchesCounter
import app.launches.init.AppLaunchesInitializer
import app.log.LogTree
import app.navigation.ScreensNavigator
import app.network.HttpClientFactory
import app.network.RetrofitFactory
import app.network.api.ApiService
import app.network.authenticated.AuthenticatedRetrofitService
import app.elles.cache.OfflineCacheInterceptor
import app.elles.cache.ShortCacheInterceptor
import app.network.headers.HeaderInterceptor
import app.network.headers.HeaderService
import app.network.unauthenticated.UnauthenticatedRetrofitService
import app.notify.NotificationServiceImpl
import app.scheduling.AdditionalTriggersServiceStarter
import app.scheduling.AdditionalTriggersWorkerScheduler
import app.scheduling.SessionCleaner
import app.sector.SectorServiceRemote
import app.sectors.SectorUpdateScheduler
import app.sectors.UpdateSelectedSectorUseCaseImpl
import app.security.EncryptedPreferencesFactory
import app.services.BugReportingLogListener
import app.services.ServicesModule
import app.session.Session
import app.session.SharedPrefsSession
import app.sessions.SessionKeeper
import app.storage.UsersRepository
import app.support.LongValueLogger
import app.tracking.TrackingUserIdentifier
import app.ui.ActivityNavigator
import app.ui.ApplicationContextHolder
import app.user.SessionState
import app.user.api.UserDataCleaner
import app.user.api.UserService
import app.user.api.UserServiceImpl
import app.user2.AlertUsersChecker
import app.user2.LogOutUseCaseImpl
import app.wrapper.AppWrapper
import app.wristband2.SharedPrefsWristbandStore
import app.wristband2.WristbandStore
import beacon.BeaconAddressStore
import beacon.SharedPrefsBeaconAddressStore
import com.google.firebase.analytics.FirebaseAnalytics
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
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.security.GeneralSecurityException
import org.altbeacon.beacon.BeaconManager
import triggers.AdditionalTriggersRepository
import wristband.worker.WristbandCheckerScheduler
import wristband.worker.WristbandServiceStarter
import wristband.worker.WristbandStateUpdater

/**
 * Wires the app's object graph. Each field is a provider whose integer id selects a branch in
 * SwitchingProvider.get, and the create* methods build a new object per call.
 */
class AppComponent2(@JvmField val appModule: u7.a_2) : GrantBluetoothPermissionFunction() {
    @JvmField
    val self: AppComponent2 = this

    @JvmField
    val coroutinesDispatcherProvider: x7.b_2<CoroutinesDispatcherProvider> =
        LongValueLogger.cachedProvider(this, 2)

    /**
     * This is a raw SwitchingProvider, so every get() constructs a new LocalAlertEndedScheduler.
     * Its only consumer, AlertServiceImpl, receives the provider and not an instance.
     */
    @JvmField
    val localAlertEndedSchedulerProvider: SwitchingProvider<LocalAlertEndedScheduler> =
        SwitchingProvider(this, 3)

    @JvmField
    val encryptedSharedPreferences: x7.b_2<t2.a_2> = LongValueLogger.cachedProvider(this, 5)

    @JvmField
    val moshi: x7.b_2<h7.D_2> = LongValueLogger.cachedProvider(this, 6)

    @JvmField
    val session: x7.b_2<Session> = LongValueLogger.cachedProvider(this, 4)

    @JvmField
    val httpCache: x7.b_2<Td.c_2?> = LongValueLogger.cachedProvider(this, 9)

    /**
     * This is a raw SwitchingProvider, so each get() creates a new HeaderService bound to the
     * session value at that moment.
     */
    @JvmField
    val headerService: SwitchingProvider<HeaderService> = SwitchingProvider(this, 10)

    @JvmField
    val authenticatedRetrofitService: x7.b_2<AuthenticatedRetrofitService> =
        LongValueLogger.cachedProvider(this, 8)

    @JvmField
    val unauthenticatedRetrofitService: x7.b_2<UnauthenticatedRetrofitService> =
        LongValueLogger.cachedProvider(this, 11)

    @JvmField
    val userService: x7.b_2<UserService> = LongValueLogger.cachedProvider(this, 7)

    @JvmField
    val alertService: x7.b_2<AlertServiceImpl> = LongValueLogger.cachedProvider(this, 1)

    @JvmField
    val dataLayerCommunicator: x7.b_2<DataLayerCommunicator> = LongValueLogger.cachedProvider(this, 12)

    @JvmField
    val alertStateStore: x7.b_2<AlertStateStore> = x7.a_2.a(SwitchingProvider<AlertStateStore>(this, 13))

    @JvmField
    val firebaseAnalyticsService: x7.b_2<FirebaseAnalyticsEvents> = LongValueLogger.cachedProvider(this, 16)

    @JvmField
    val analyticsService: x7.b_2<AnalyticsEvents> = LongValueLogger.cachedProvider(this, 15)

    @JvmField
    val beaconStore: x7.b_2<BeaconAddressStore> = LongValueLogger.cachedProvider(this, 17)

    @JvmField
    val sharedPreferences: x7.b_2<SharedPreferences> = LongValueLogger.cachedProvider(this, 19)

    @JvmField
    val bookmarksStore: x7.b_2<BookmarksStore> = LongValueLogger.cachedProvider(this, 18)

    @JvmField
    val wristbandStore: x7.b_2<WristbandStore> = LongValueLogger.cachedProvider(this, 20)

    @JvmField
    val alertReceivedAudioPlayer: x7.b_2<AlertReceivedAudioPlayer> = LongValueLogger.cachedProvider(this, 22)

    @JvmField
    val notificationService: x7.b_2<NotificationServiceImpl> = LongValueLogger.cachedProvider(this, 21)

    @JvmField
    val screensNavigator: x7.b_2<ScreensNavigator> = LongValueLogger.cachedProvider(this, 23)

    @JvmField
    val alertAuthenticationTokenMonitor: x7.b_2<AlertAuthenticationTokenMonitor> =
        LongValueLogger.cachedProvider(this, 14)

    @JvmField
    val alertSentMonitor: x7.b_2<AlertSentMonitor> = LongValueLogger.cachedProvider(this, 24)

    @JvmField
    val alertsReceivedMonitor: x7.b_2<AlertsReceivedMonitor> = LongValueLogger.cachedProvider(this, 25)

    @JvmField
    val bugReportingService: x7.b_2<BugReportingService> = LongValueLogger.cachedProvider(this, 26)

    @JvmField
    val timberTree: x7.b_2<Ge.a_2.b_2> = LongValueLogger.cachedProvider(this, 27)

    @JvmField
    val appLaunchesCounter: x7.b_2<AppLaunchesCounter> = LongValueLogger.cachedProvider(this, 28)

    /**
     * Each get() builds every initializer and its non-shared dependencies again.
     */
    @JvmField
    val appInitializers: SwitchingProvider<Set<AppInitializer>> = SwitchingProvider(this, 0)

    /**
     * Ids 29 to 36 return objects that build one worker per call, using the context and parameters
     * they are given.
     */
    @JvmField
    val additionalTriggerModesWorkerFactory: x7.b_2<Any> = x7.d_2.a(SwitchingProvider<Any>(this, 29))

    @JvmField
    val apiLogoutWorkerFactory: x7.b_2<Any> = x7.d_2.a(SwitchingProvider<Any>(this, 30))

    @JvmField
    val beaconServiceCheckerWorkerFactory: x7.b_2<Any> = x7.d_2.a(SwitchingProvider<Any>(this, 31))

    @JvmField
    val bleWristbandServiceCheckerWorkerFactory: x7.b_2<Any> = x7.d_2.a(SwitchingProvider<Any>(this, 32))

    @JvmField
    val createAlertDeletionReminderWorkerFactory: x7.b_2<Any> = x7.d_2.a(SwitchingProvider<Any>(this, 33))

    @JvmField
    val localAlertEndedWorkerFactory: x7.b_2<Any> = x7.d_2.a(SwitchingProvider<Any>(this, 34))

    @JvmField
    val updateAlertDeletionRemindersWorkerFactory: x7.b_2<Any> = x7.d_2.a(SwitchingProvider<Any>(this, 35))

    @JvmField
    val updateSelectedSectorWorkerFactory: x7.b_2<Any> = x7.d_2.a(SwitchingProvider<Any>(this, 36))

    @JvmField
    val foregroundServiceCheckers: SwitchingProvider<Set<Any>> = SwitchingProvider(this, 37)

    @JvmField
    val appName: x7.b_2<String> = LongValueLogger.cachedProvider(this, 38)

    @JvmField
    val appStringproviderImplProvider: x7.b_2<String> = LongValueLogger.cachedProvider(this, 39)

    @JvmField
    val preferencesStoreProvider: x7.b_2<ConfigurationStore> = LongValueLogger.cachedProvider(this, 40)

    override fun injectApplication(instance: AppEllesApplication) {
        // The provider is assigned here, not a built set. The set of initializers is only created
        // when the application calls get(), and every get() builds new initializer objects.
        instance.appInitializers = appInitializers
        instance.coroutineDispatcherProvider = coroutinesDispatcherProvider.get()
        // The 8 must match the eight builder.b calls below. Adding or removing a worker factory
        // means changing this number and the builder size together.
        C2.J_2.d(8, "expectedSize")
        val builder = w5.e_2.a_2<String, x7.b_2<Any>>(8)
        // Each key is the worker's fully qualified class name, written as a literal rather than
        // taken from the class. Moving or renaming a worker class needs the matching string
        // changed by hand.
        builder.b(
            "fr.sytabex.app_elles.services.triggers.AdditionalTriggerModesServiceCheckerWorker",
            additionalTriggerModesWorkerFactory
        )
        builder.b("fr.sytabex.appelles.core.network.services.user.ApiLogoutWorker", apiLogoutWorkerFactory)
        builder.b("fr.sytabex.appelles.beacon.services.BeaconServiceCheckerWorker", beaconServiceCheckerWorkerFactory)
        builder.b(
            "fr.sytabex.appelles.wristband.services.BleWristbandServiceCheckerWorker",
            bleWristbandServiceCheckerWorkerFactory
        )
        builder.b(
            "fr.sytabex.alerts.workers.CreateAlertDeletionReminderWorker",
            createAlertDeletionReminderWorkerFactory
        )
        builder.b("fr.sytabex.alerts.workers.LocalAlertEndedWorker", localAlertEndedWorkerFactory)
        builder.b(
            "fr.sytabex.alerts.workers.UpdateAlertDeletionRemindersWorker",
            updateAlertDeletionRemindersWorkerFactory
        )
        builder.b("fr.sytabex.sectors.workers.UpdateSelectedSectorWorker", updateSelectedSectorWorkerFactory)
        val workerFactories = builder.a()
        instance.workerFactory = Y1.a_2(workerFactories)
        // createNotificationService() returns a LogOutUseCaseImpl, and that is what is stored as
        // logOutUseCase here.
        instance.logOutUseCase = createNotificationService()
        // As with appInitializers, the provider itself is stored. Each get() builds the three
        // starters again.
        instance.foregroundServiceCheckers = foregroundServiceCheckers
    }

    override fun createMainWorkerProvider(): MainWorkerProvider {
        return MainWorkerProvider(self)
    }

    override fun injectReceiver(instance: DisableAdditionalTriggerModesReceiver) {
        instance.additionalTriggersRepository = createAdditionalTriggersRepository()
    }

    override fun getWorkerConfiguration(): w5.l_2<*> {
        return w5.l_2.C
    }

    override fun getWorkerFactory(): BeaconScreenContent {
        return BeaconScreenContent(self)
    }

    /**
     * The application value is read from the module twice, once for the starter and once for the
     * notification manager. Each call also gets its own BeaconServiceCheckerScheduler.
     */
    fun createBeaconController(): BeaconServiceStarter {
        val module = appModule
        val application = u7.b_2.a(module)
        val addressStore = beaconStore.get()
        val notificationApplication = u7.b_2.a(module)
        val notificationManager = o1.u_2(notificationApplication)
        val notifications = notificationService.get()
        val beaconServiceCheckerScheduler = createBeaconRepository()
        return BeaconServiceStarter(application, addressStore, notificationManager, notifications, beaconServiceCheckerScheduler)
    }

    /**
     * Despite its name, this builds a SessionCleaner. Its BookmarksCleaner, reminder canceller and
     * UsersRepository are new on every call.
     */
    fun createBookmarksUseCase(): SessionCleaner {
        val addressStore = beaconStore.get()
        val bookmarks = bookmarksStore.get()
        val bookmarksCleaner = BookmarksCleaner()
        // The store is set after construction through a field, so the cleaner has no store until
        // this line runs.
        bookmarksCleaner.bookmarksStore = bookmarks
        val sessionState = createSessionState()
        val workManager = createPreferencesClient()
        val alertDeletionReminderCanceller = AlertDeletionReminderCanceller(sessionState, workManager)
        val usersRepository = createRequestTimeService()
        val wristbands = wristbandStore.get()
        return SessionCleaner(addressStore, bookmarksCleaner, alertDeletionReminderCanceller, usersRepository, wristbands)
    }

    fun createSessionKeeper(): SessionKeeper {
        val currentSession = session.get()
        return SessionKeeper(currentSession)
    }

    fun createAdditionalTriggersRepository(): AdditionalTriggersRepository {
        return AdditionalTriggersRepository(session.get())
    }

    /**
     * Builds a new LogOutUseCaseImpl on every call, including a new SessionCleaner and
     * UsersRepository. AlertAuthenticationTokenMonitor and injectApplication each get their own
     * instance.
     */
    fun createNotificationService(): LogOutUseCaseImpl {
        val alerts = alertService.get()
        val analytics = analyticsService.get()
        // UserDataCleaner gets its own value from createPreferencesClient(), separate from the one
        // inside the SessionCleaner built on the next line.
        val userDataCleaner = UserDataCleaner(session.get(), createPreferencesClient())
        val sessionCleaner = createBookmarksUseCase()
        val dispatchers = coroutinesDispatcherProvider.get()
        val notifications = notificationService.get()
        val navigator = screensNavigator.get()
        val usersRepository = createRequestTimeService()
        return LogOutUseCaseImpl(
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
     * Each call returns a new, unbuilt HttpClientFactory wired with the shared cache value and new
     * interceptors. Callers may still set fields such as authenticator before calling build().
     */
    fun createRetrofitBuilder(): HttpClientFactory {
        val cache = httpCache.get()
        val headerInterceptor = HeaderInterceptor(headerService.get())
        val offlineCacheInterceptor = OfflineCacheInterceptor(u7.b_2.a(appModule))
        val shortCacheInterceptor = ShortCacheInterceptor()
        val httpClientFactory = HttpClientFactory()
        httpClientFactory.cache = cache
        httpClientFactory.headerInterceptor = headerInterceptor
        httpClientFactory.offlineCacheInterceptor = offlineCacheInterceptor
        httpClientFactory.shortCacheInterceptor = shortCacheInterceptor
        return httpClientFactory
    }

    fun createAppWrapper(): AppWrapper {
        val application = u7.b_2.a(appModule)
        return AppWrapper(application)
    }

    fun createBeaconRepository(): BeaconServiceCheckerScheduler {
        val addressStore = beaconStore.get()
        val workManager = createPreferencesClient()
        return BeaconServiceCheckerScheduler(addressStore, workManager)
    }

    fun createWristbandRepository(): WristbandCheckerScheduler {
        val wristbands = wristbandStore.get()
        val workManager = createPreferencesClient()
        return WristbandCheckerScheduler(wristbands, workManager)
    }

    fun createSectorsService(): SectorsRepository {
        val retrofitService = authenticatedRetrofitService.get()
        val sectorServiceRemote = SectorServiceRemote(retrofitService)
        val currentSession = session.get()
        val usersRepository = createRequestTimeService()
        return SectorsRepository(sectorServiceRemote, currentSession, usersRepository)
    }

    fun createSectorsRepository(): UpdateSelectedSectorUseCaseImpl {
        return UpdateSelectedSectorUseCaseImpl(analyticsService.get(), createSectorsService())
    }

    fun createSessionState(): SessionState {
        return SessionState(session.get())
    }

    /**
     * Despite its name, this returns a new UsersRepository over the current session and
     * userService on every call.
     */
    fun createRequestTimeService(): UsersRepository {
        return UsersRepository(session.get(), userService.get())
    }

    /**
     * This is rebuilt from the module's application on every call. Callers store the result in
     * variables named workManager.
     */
    fun createPreferencesClient(): C2.D_2 {
        return C2.D_2.f(u7.b_2.a(appModule))
    }

    /**
     * Built like createBeaconController, but with a new WristbandCheckerScheduler and no address
     * store.
     */
    fun createWristbandController(): WristbandServiceStarter {
        val module = appModule
        val application = u7.b_2.a(module)
        val notificationApplication = u7.b_2.a(module)
        val notificationManager = o1.u_2(notificationApplication)
        val notifications = notificationService.get()
        val wristbandCheckerScheduler = createWristbandRepository()
        val wristbands = wristbandStore.get()
        return WristbandServiceStarter(application, notificationManager, notifications, wristbandCheckerScheduler, wristbands)
    }

    /** Builds the dependency selected by [id] on each call to [get]. */
    class SwitchingProvider<T>(
        @JvmField val appComponent: AppComponent2,
        @JvmField val id: Int
    ) : x7.b_2<T> {
        @Suppress("UNCHECKED_CAST")
        override fun get(): T {
            // Ids that have no branch throw AssertionError with the id as the message. Each
            // integer passed to SwitchingProvider or LongValueLogger.cachedProvider in the fields
            // above must have a branch here.
            return when (id) {
                0 -> {
                    C2.J_2.d(4, "expectedSize")
                    val builder = w5.f_2.a_2<AppInitializer>(4)
                    builder.d = arrayOfNulls<Any>(w5.f_2.t(4))
                    val alerts = appComponent.alertService.get()
                    val communicator = appComponent.dataLayerCommunicator.get()
                    val dataLayerAlertListener = DataLayerAlertListener(communicator)
                    val alertServiceStarter = AlertServiceStarter(alerts, dataLayerAlertListener)
                    val stateStore = appComponent.alertStateStore.get()
                    val tokenMonitor = appComponent.alertAuthenticationTokenMonitor.get()
                    val sentMonitor = appComponent.alertSentMonitor.get()
                    val receivedMonitor = appComponent.alertsReceivedMonitor.get()
                    val firebaseAnalytics = appComponent.firebaseAnalyticsService.get()
                    val bugReporting = appComponent.bugReportingService.get()
                    val sessionKeeper = appComponent.createSessionKeeper()
                    val trackingUserIdentifier = TrackingUserIdentifier(firebaseAnalytics, bugReporting, sessionKeeper)
                    val additionalTriggersRepository = appComponent.createAdditionalTriggersRepository()
                    val workManager = appComponent.createPreferencesClient()
                    val additionalTriggersWorkerScheduler =
                        AdditionalTriggersWorkerScheduler(additionalTriggersRepository, workManager)
                    val tree = appComponent.timberTree.get()
                    builder.e(
                        A.v_2.y(
                            arrayOf<AppInitializer>(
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
                    val beaconServiceCheckerScheduler = appComponent.createBeaconRepository()
                    val addressStore = appComponent.beaconStore.get()
                    builder.e(A.v_2.x(BeaconStateSyncer(beaconServiceCheckerScheduler, addressStore)))
                    val launchesCounter = appComponent.appLaunchesCounter.get()
                    builder.e(A.v_2.x(AppLaunchesInitializer(launchesCounter)))
                    val wristbandCheckerScheduler = appComponent.createWristbandRepository()
                    val wristbands = appComponent.wristbandStore.get()
                    builder.e(A.v_2.x(WristbandStateUpdater(wristbandCheckerScheduler, wristbands)))
                    builder.f() as T
                }

                1 -> {
                    val application = u7.b_2.a(appComponent.appModule)
                    val dispatchers = appComponent.coroutinesDispatcherProvider.get()
                    // The provider is passed rather than a scheduler. AlertServiceImpl therefore
                    // gets a new LocalAlertEndedScheduler each time it asks, not one fixed at
                    // construction.
                    val schedulerProvider = appComponent.localAlertEndedSchedulerProvider
                    val usersRepository = appComponent.createRequestTimeService()
                    val alertUserProvider = AlertUserProvider(usersRepository)
                    AlertServiceImpl(application, dispatchers, schedulerProvider, alertUserProvider) as T
                }

                2 -> {
                    // The same value fills the first two constructor slots. Only the third and
                    // fourth arguments differ.
                    val defaultDispatcher = U_2.a
                    val ioDispatcher = U_2.b
                    val mainDispatcher = Id.r_2.a
                    CoroutinesDispatcherProvider(defaultDispatcher, defaultDispatcher, ioDispatcher, mainDispatcher) as T
                }

                3 -> {
                    val workManager = appComponent.createPreferencesClient()
                    LocalAlertEndedScheduler(workManager) as T
                }

                4 -> {
                    // The session depends on branches 5 and 6, so failures while creating the
                    // encrypted preferences surface when the session is first built.
                    val preferences = appComponent.encryptedSharedPreferences.get()
                    val moshi = appComponent.moshi.get()
                    SharedPrefsSession(preferences, moshi) as T
                }

                5 -> {
                    val application = u7.b_2.a(appComponent.appModule)
                    val packageName = application.packageName
                    val factory = EncryptedPreferencesFactory(application, packageName)
                    // Only these three exception types fall back to recreate(e), and recreate gets
                    // the cause. Any other exception from create() propagates out of get().
                    // FileNotFoundException is a subtype of IOException, so its clause must stay
                    // above the IOException clause to be reached.
                    val preferences: t2.a_2 = try {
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
                    // The JSON adapter factory is appended to the builder's list directly, while
                    // the three type adapters go through the builder method.
                    val builder = h7.D_2.a_2()
                    val kotlinJsonAdapterFactory = j7.b_2()
                    builder.a.add(kotlinJsonAdapterFactory)
                    builder.a(DaltaVoStatusTypeAdapter())
                    builder.a(NotificationTypeTypeAdapter())
                    builder.a(UserRoleTypeAdapter())
                    h7.D_2(builder) as T
                }

                7 -> {
                    val retrofitService = appComponent.authenticatedRetrofitService.get()
                    val application = u7.b_2.a(appComponent.appModule)
                    val headers = appComponent.headerService.get()
                    val moshi = appComponent.moshi.get()
                    val currentSession = appComponent.session.get()
                    val unauthenticatedService = appComponent.unauthenticatedRetrofitService.get()
                    UserServiceImpl(retrofitService, application, headers, moshi, currentSession, unauthenticatedService) as T
                }

                // Two separate HttpClientFactory instances are built here. The one used for
                // RefreshTokenApi never gets an authenticator, so a response from the refresh
                // endpoint is never handed back to TokenRefreshAuthenticator. Only the factory for
                // AuthenticatedRetrofitService gets it.
                8 -> {
                    val moshi = appComponent.moshi.get()
                    val httpClientFactory = appComponent.createRetrofitBuilder()
                    // This cast throws ClassCastException if the module holds any application type
                    // other than AppEllesApplication. That makes this branch, and everything that
                    // needs authenticatedRetrofitService, depend on that type.
                    val application = u7.b_2.a(appComponent.appModule) as AppEllesApplication
                    val refreshMoshi = appComponent.moshi.get()
                    // This is a second createRetrofitBuilder() call, giving the refresh client its
                    // own interceptors instead of sharing the ones configured above.
                    val refreshHttpClientFactory = appComponent.createRetrofitBuilder()
                    val refreshTokenApi = RetrofitFactory.create(
                        "https://api.service.example/",
                        refreshMoshi,
                        refreshHttpClientFactory.build()
                    ).create(RefreshTokenApi::class.java)
                    val currentSession = appComponent.session.get()
                    val authenticator = TokenRefreshAuthenticator(application, refreshTokenApi, currentSession)
                    // The authenticator is assigned before build() is called below.
                    // createRetrofitBuilder() leaves this field unset, so any client built without
                    // this step has no authenticator.
                    httpClientFactory.authenticator = authenticator
                    // Both the refresh client and this client use the same base URL and the same
                    // moshi provider.
                    RetrofitFactory.create("https://api.service.example/", moshi, httpClientFactory.build())
                        .create(AuthenticatedRetrofitService::class.java) as T
                }

                9 -> {
                    val context: Context = u7.b_2.a(appComponent.appModule)
                    // Any failure while making the cache directory or cache is logged and
                    // swallowed, and this branch then returns null. That is why httpCache is typed
                    // nullable: HttpClientFactory.cache can end up null, and createRetrofitBuilder
                    // passes it on unchecked.
                    var cache: Td.c_2? = null
                    try {
                        val cacheDir = context.cacheDir
                        val file = File(cacheDir, "http-cache")
                        cache = Td.c_2(file)
                    } catch (e: Exception) {
                        Ge.a_2.a.c(e, "Could not create Cache!")
                    }
                    cache as T
                }

                10 -> {
                    val currentSession = appComponent.session.get()
                    HeaderService(currentSession) as T
                }

                11 -> {
                    // This is built like the authenticated service but with no authenticator, so
                    // responses that need authentication are passed through unchanged.
                    val moshi = appComponent.moshi.get()
                    val httpClientFactory = appComponent.createRetrofitBuilder()
                    RetrofitFactory.create("https://api.service.example/", moshi, httpClientFactory.build())
                        .create(UnauthenticatedRetrofitService::class.java) as T
                }

                12 -> {
                    val dispatchers = appComponent.coroutinesDispatcherProvider.get()
                    // The data client is built from the application and the settings value read on
                    // the line below.
                    val application = u7.b_2.a(appComponent.appModule)
                    val settings = com.google.android.gms.common.api.b_2.a_2.c
                    val dataClient = K4.A_2(application, settings)
                    val sessionKeeper = appComponent.createSessionKeeper()
                    DataLayerCommunicator(dispatchers, dataClient, sessionKeeper) as T
                }

                13 -> {
                    val alerts = appComponent.alertService.get()
                    val timeSource = B3.b_2()
                    val appWrapper = appComponent.createAppWrapper()
                    AlertStateStoreImpl(alerts, timeSource, appWrapper) as T
                }

                14 -> {
                    val alerts = appComponent.alertService.get()
                    val dispatchers = appComponent.coroutinesDispatcherProvider.get()
                    // The monitor holds its own LogOutUseCaseImpl, built separately from the one
                    // injected into the application.
                    val logOutUseCase = appComponent.createNotificationService()
                    AlertAuthenticationTokenMonitor(alerts, dispatchers, logOutUseCase) as T
                }

                // analyticsService resolves to the same provider as firebaseAnalyticsService.
                // Whatever that provider returns is what callers typed as AnalyticsEvents receive.
                15 -> appComponent.firebaseAnalyticsService.get() as T

                16 -> {
                    // This is double-checked locking: the static field is read, then read again
                    // while holding the lock. Only the first thread to get in calls
                    // FirebaseAnalytics.getInstance and stores the result, and later callers reuse
                    // the stored value. The !! below relies on that field never being reset to
                    // null.
                    if (U5.a_2.a == null) {
                        synchronized(U5.a_2.b) {
                            if (U5.a_2.a == null) {
                                val firebaseApp = O5.e_2.c()
                                firebaseApp.a()
                                U5.a_2.a = FirebaseAnalytics.getInstance(firebaseApp.a)
                            }
                        }
                    }
                    val firebaseAnalytics = U5.a_2.a!!
                    FirebaseAnalyticsEvents(firebaseAnalytics) as T
                }

                17 -> {
                    val preferences = appComponent.encryptedSharedPreferences.get()
                    SharedPrefsBeaconAddressStore(preferences) as T
                }

                18 -> {
                    val preferences = appComponent.sharedPreferences.get()
                    SharedPrefsBookmarksStore(preferences) as T
                }

                19 -> {
                    val context: Context = u7.b_2.a(appComponent.appModule)
                    // Mode 0 is Context.MODE_PRIVATE. With a package name "a.b", the file name is
                    // "a.b_preferences". That is the same name Android uses for the default shared
                    // preferences, so both APIs read the same file.
                    val sharedPreferences = context.getSharedPreferences(context.packageName + "_preferences", 0)
                    sharedPreferences as T
                }

                20 -> {
                    val preferences = appComponent.encryptedSharedPreferences.get()
                    val moshi = appComponent.moshi.get()
                    SharedPrefsWristbandStore(preferences, moshi) as T
                }

                21 -> {
                    val audioPlayer = appComponent.alertReceivedAudioPlayer.get()
                    val alerts = appComponent.alertService.get()
                    val analytics = appComponent.analyticsService.get()
                    val application = u7.b_2.a(appComponent.appModule)
                    val dispatchers = appComponent.coroutinesDispatcherProvider.get()
                    val notifierAlerts = appComponent.alertService.get()
                    val alertNotifier = AlertNotifier(notifierAlerts)
                    val notificationApplication = u7.b_2.a(appComponent.appModule)
                    val notificationManager = o1.u_2(notificationApplication)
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
                    val application = u7.b_2.a(appComponent.appModule)
                    AlertReceivedAudioPlayer(application) as T
                }

                23 -> {
                    val application = u7.b_2.a(appComponent.appModule)
                    ActivityNavigator(application) as T
                }

                24 -> {
                    val alerts = appComponent.alertService.get()
                    val dispatchers = appComponent.coroutinesDispatcherProvider.get()
                    val navigator = appComponent.screensNavigator.get()
                    val workManager = appComponent.createPreferencesClient()
                    val alertWorkScheduler = AlertWorkScheduler(workManager)
                    val application = u7.b_2.a(appComponent.appModule)
                    val applicationContextHolder = ApplicationContextHolder(application)
                    val context: Context = u7.b_2.a(appComponent.appModule)
                    // From API 31 the default vibrator is taken from the "vibrator_manager"
                    // service. Older versions use the "vibrator" service directly. If the service
                    // is missing, or not a VibratorManager on 31+, vibrator is null and
                    // AlertSentMonitor has to accept that.
                    val vibrator: Vibrator? = if (Build.VERSION.SDK_INT >= 31) {
                        val systemService = context.getSystemService("vibrator_manager")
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
                    val alerts = appComponent.alertService.get()
                    val dispatchers = appComponent.coroutinesDispatcherProvider.get()
                    val notifications = appComponent.notificationService.get()
                    AlertsReceivedMonitor(alerts, dispatchers, notifications) as T
                }

                26 -> {
                    val crashlytics = Y5.e_2.a()
                    CrashlyticsBugReportingService(crashlytics) as T
                }

                27 -> {
                    val bugReporting = appComponent.bugReportingService.get()
                    // Every run of this branch appends another BugReportingLogListener to the same
                    // ServicesModule.logTree object. Building this dependency twice makes each log
                    // line reach bugReporting twice.
                    val logTree = ServicesModule.logTree.value as LogTree
                    val listener = BugReportingLogListener(bugReporting)
                    logTree.listeners.add(listener)
                    logTree as T
                }

                28 -> {
                    val preferences = appComponent.sharedPreferences.get()
                    AppLaunchesCounter(preferences) as T
                }

                29 -> object : Y1.b_2 {
                    override fun a(context: Context, parameters: WorkerParameters): ListenableWorker {
                        val module = appComponent.appModule
                        // Each call builds a new worker, and each worker gets a new
                        // AdditionalTriggersServiceStarter. Only the values taken through the
                        // component's provider fields can be shared between workers.
                        val application = u7.b_2.a(module)
                        val notificationApplication = u7.b_2.a(module)
                        val notificationManager = o1.u_2(notificationApplication)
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

                30 -> object : Y1.b_2 {
                    override fun a(context: Context, parameters: WorkerParameters): ListenableWorker {
                        // headerService is passed as a provider, so each get() inside the worker
                        // builds a new HeaderService from the current session. The client comes
                        // from createRetrofitBuilder() with no authenticator.
                        return ApiLogoutWorker(
                            context,
                            parameters,
                            "https://api.service.example/",
                            appComponent.headerService,
                            appComponent.moshi.get(),
                            appComponent.createRetrofitBuilder(),
                            appComponent.session.get()
                        )
                    }
                } as T

                31 -> object : Y1.b_2 {
                    override fun a(context: Context, parameters: WorkerParameters): ListenableWorker {
                        return BeaconServiceCheckerWorker(context, parameters, appComponent.createBeaconController())
                    }
                } as T

                32 -> object : Y1.b_2 {
                    override fun a(context: Context, parameters: WorkerParameters): ListenableWorker {
                        return BleWristbandServiceCheckerWorker(context, parameters, appComponent.createWristbandController())
                    }
                } as T

                33 -> object : Y1.b_2 {
                    override fun a(context: Context, parameters: WorkerParameters): ListenableWorker {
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

                34 -> object : Y1.b_2 {
                    override fun a(context: Context, parameters: WorkerParameters): ListenableWorker {
                        return LocalAlertEndedWorker(context, parameters, appComponent.notificationService.get())
                    }
                } as T

                35 -> object : Y1.b_2 {
                    override fun a(context: Context, parameters: WorkerParameters): ListenableWorker {
                        return UpdateAlertDeletionRemindersWorker(
                            context,
                            parameters,
                            appComponent.coroutinesDispatcherProvider.get(),
                            createUpdateAlertDeletionRemindersUseCase(appComponent)
                        )
                    }
                } as T

                36 -> object : Y1.b_2 {
                    override fun a(context: Context, parameters: WorkerParameters): ListenableWorker {
                        return UpdateSelectedSectorWorker(context, parameters, appComponent.createSectorsRepository())
                    }
                } as T

                37 -> {
                    // The 3 matches the three builder.e calls below, one each for additional
                    // triggers, beacon and wristband. Keep them in step when adding a checker.
                    C2.J_2.d(3, "expectedSize")
                    val builder = w5.f_2.a_2<Any>(3)
                    builder.d = arrayOfNulls<Any>(w5.f_2.t(3))
                    val module = appComponent.appModule
                    val application = u7.b_2.a(module)
                    val notificationApplication = u7.b_2.a(module)
                    val notificationManager = o1.u_2(notificationApplication)
                    val notifications = appComponent.notificationService.get()
                    val additionalTriggersRepository = appComponent.createAdditionalTriggersRepository()
                    builder.e(
                        A.v_2.x(
                            AdditionalTriggersServiceStarter(
                                application,
                                notificationManager,
                                notifications,
                                additionalTriggersRepository
                            )
                        )
                    )
                    builder.e(A.v_2.x(appComponent.createBeaconController()))
                    builder.e(A.v_2.x(appComponent.createWristbandController()))
                    builder.f() as T
                }

                38 -> {
                    val resources: Resources = u7.b_2.a(appComponent.appModule).resources
                    // The text comes from the resources of the module's application at the time
                    // get() runs.
                    val string = resources.getString(2131886340)
                    string as T
                }

                39 -> {
                    val resources: Resources = u7.b_2.a(appComponent.appModule).resources
                    val string = resources.getString(2131886757)
                    string as T
                }

                40 -> {
                    val preferences = appComponent.encryptedSharedPreferences.get()
                    val moshi = appComponent.moshi.get()
                    SharedPrefsConfigurationStore(preferences, moshi) as T
                }

                else -> throw AssertionError(id)
            }
        }
    }

    companion object {
        @JvmStatic
        fun createAccountRepository(component: AppComponent2): AccountRepository {
            val analytics = component.analyticsService.get()
            val retrofitService = component.authenticatedRetrofitService.get()
            val moshi = component.moshi.get()
            val remoteAccountService = RemoteAccountService(analytics, retrofitService, moshi)
            val usersRepository = component.createRequestTimeService()
            return AccountRepository(remoteAccountService, usersRepository)
        }

        @JvmStatic
        fun createBeaconManager(component: AppComponent2): BeaconManager {
            val manager = BeaconManager.i(u7.b_2.a(component.appModule))
            ke.b_2.a("BeaconManager", "API setBackgroundBetweenScanPeriod 500")
            // The log lines above and below name the settings that w and v receive: 500 between
            // background scans and 1100 for each background scan.
            manager.w = 500L
            // On API 26 and above only a warning is logged. The 500 assigned above is kept either
            // way.
            if (Build.VERSION.SDK_INT >= 26) {
                ke.b_2.f(
                    "BeaconManager",
                    "Setting a short backgroundBetweenScanPeriod has no effect on Android 8+, which is limited to scanning every ~15 minutes"
                )
            }
            ke.b_2.a("BeaconManager", "API setBackgroundScanPeriod 1100")
            manager.v = 1100L
            return manager
        }

        @JvmStatic
        fun createApiService(component: AppComponent2): ApiService {
            // This client is made without an authenticator, as for the unauthenticated service.
            val moshi = component.moshi.get()
            val httpClientFactory = component.createRetrofitBuilder()
            return RetrofitFactory.create("https://api.service.example/", moshi, httpClientFactory.build())
                .create(ApiService::class.java)
        }

        @JvmStatic
        fun createAlertStateChecker(component: AppComponent2): AlertStateChecker {
            val appWrapper = component.createAppWrapper()
            val alerts = component.alertService.get()
            val usersRepository = component.createRequestTimeService()
            val alertUsersChecker = AlertUsersChecker(alerts, usersRepository)
            return AlertStateChecker(appWrapper, alertUsersChecker)
        }

        @JvmStatic
        fun createUpdateAlertDeletionRemindersUseCase(component: AppComponent2): UpdateAlertDeletionRemindersUseCase {
            // Each createSessionState() call here makes a separate SessionState over the same
            // session. The canceller and the scheduler also get separate preferences-client
            // values.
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
