package app.testing

import alert.listeners.AlertReceivedAudioPlayer
import alert.listeners.VeldaLiaService
import android.app.Application
import android.app.Service
import android.content.BroadcastReceiver
import android.os.Looper
import androidx.core.app.NotificationManagerCompat
import androidx.hilt.work.WorkerAssistedFactory
import androidx.hilt.work.WorkerFactoryModule_ProvideFactoryFactory
import androidx.work.ListenableWorker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import app.alerts.AlertDeletionReminderCanceller
import app.alerts.CreateAlertDeletionReminderUseCase
import app.alerts.EnableAlertDeletionRemindersUseCase
import app.alerts.LocalAlertEndedScheduler
import app.alerts.UpdateAlertDeletionRemindersUseCase
import app.alertstate.AlertNotifier
import app.alertstate.AlertStateStoreImpl
import app.alertstate.AlertUserProvider
import app.auth2.AuthSession
import app.auth.AuthRepositoryImpl
import app.beacon.AppEllesBeaconMonitorImpl
import app.beacon2.BeaconServiceCheckerScheduler
import app.beacon2.BeaconServiceStarter
import app.coroutines.CoroutinesDispatcherProvider
import app.devices.UpdateDevicePushNotificationTokenUseCaseImpl
import app.di.AppContextProvider
import app.network.ApiSettings
import app.notifications2.AccessoriesNotifications
import app.notify.NotificationServiceImpl
import app.scheduling.ForegroundServiceStarter
import app.sectors.SectorUpdateScheduler
import app.user.SessionState
import app.wristband2.SharedPrefsWristbandStore
import beacon.SharedPrefsBeaconAddressStore
import com.veldalia.settings.LocManagerMode
import com.veldalia.settings.VeldaLiaSettingsProxy
import com.veldalia.state.state.SystemState
import com.veldalia.state.statemgr.SystemStateHandler
import com.veldalia.utils.VeldaLiaAppContext
import device.service.DeviceServiceRemote
import fr.sytabex.alerts.workers.CreateAlertDeletionReminderWorker
import fr.sytabex.alerts.workers.LocalAlertEndedWorker
import fr.sytabex.alerts.workers.UpdateAlertDeletionRemindersWorker
import fr.sytabex.app_elles.services.alert.ForegroundAlertService
import fr.sytabex.app_elles.services.notifications.AppEllesFirebaseMessagingService
import fr.sytabex.app_elles.services.triggers.AdditionalTriggerModesService
import fr.sytabex.app_elles.services.triggers.AdditionalTriggerModesServiceCheckerWorker
import fr.sytabex.app_elles.services.triggers.DisableAdditionalTriggerModesReceiver
import fr.sytabex.appelles.beacon.services.BeaconService
import fr.sytabex.appelles.beacon.services.BeaconServiceCheckerWorker
import fr.sytabex.appelles.core.network.services.user.ApiLogoutWorker
import fr.sytabex.appelles.wristband.services.BleWristbandService
import fr.sytabex.appelles.wristband.services.BleWristbandServiceCheckerWorker
import fr.sytabex.sectors.workers.UpdateSelectedSectorWorker
import gateway.GatewayStandIn
import javax.inject.Provider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import org.altbeacon.beacon.BeaconManager
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import triggers.AdditionalTriggersRepository
import wristband.worker.ForegroundServiceStarter as WristbandServiceStarter
import wristband.worker.WristbandCheckerScheduler

/**
 * Test helper: the singletons of AppComponent2 that the services, workers and receivers take, built
 * as its branches build them (names follow AppComponent2), over [BackendGraph] and the gateway
 * stand-in that the SDK's settings point at.
 */
class AppGraph(val application: Application) {
    val backend = BackendGraph(application)
    val gateway: GatewayStandIn = GatewayStandIn.start()

    init {
        (application as? InjectingApplication)?.let {
            it.injectService = ::injectService
            it.injectReceiver = ::injectReceiver
        }
        VeldaLiaAppContext.setContext(application)
        VeldaLiaSettingsProxy.serverAddress("127.0.0.1")
        VeldaLiaSettingsProxy.serverPort(gateway.port.toString())
        // Play services is not on this machine: the SDK's location setting names the platform's one.
        application.getSharedPreferences(VeldaLiaSettingsProxy.SETTINGS_NAME, 0).edit()
            .putString("locManagerMode", LocManagerMode.LEGACY.name).commit()
    }

    val coroutinesDispatcherProvider =
        CoroutinesDispatcherProvider(Dispatchers.Default, Dispatchers.Default, Dispatchers.IO, Dispatchers.Main)
    val session = backend.session
    private fun createPreferencesClient() = backend.createPreferencesClient()

    val alertService = VeldaLiaService(
        application, coroutinesDispatcherProvider, Provider { LocalAlertEndedScheduler(createPreferencesClient()) },
        AlertUserProvider(backend.createRequestTimeService()),
    )
    val alertStateStore = AlertStateStoreImpl(alertService)
    val alertReceivedAudioPlayer = AlertReceivedAudioPlayer(application)
    val notificationService = NotificationServiceImpl(
        alertReceivedAudioPlayer, alertService, backend.analyticsService, application, coroutinesDispatcherProvider,
        AlertNotifier(alertService), NotificationManagerCompat.from(application),
        SectorUpdateScheduler(createPreferencesClient()), backend.createRequestTimeService(),
    )
    val beaconStore = SharedPrefsBeaconAddressStore(backend.encryptedSharedPreferences)
    val wristbandStore = SharedPrefsWristbandStore(backend.encryptedSharedPreferences, backend.moshi)

    /** AppComponent2.createBeaconManager: the beacon library's manager with the app's scan periods. */
    val beaconManager: BeaconManager = BeaconManager.getInstanceForApplication(application).apply {
        backgroundBetweenScanPeriod = 500L
        backgroundScanPeriod = 1100L
    }

    /** ServiceInjector's one beacon monitor. */
    val beaconMonitor = AppEllesBeaconMonitorImpl(beaconManager, coroutinesDispatcherProvider)

    fun createTriggersRepository() = AdditionalTriggersRepository(session)

    fun createBeaconController() = BeaconServiceStarter(
        application, beaconStore, NotificationManagerCompat.from(application), notificationService,
        BeaconServiceCheckerScheduler(beaconStore, createPreferencesClient()),
    )

    fun createWristbandController() = WristbandServiceStarter(
        application, NotificationManagerCompat.from(application), notificationService,
        WristbandCheckerScheduler(wristbandStore, createPreferencesClient()), wristbandStore,
    )

    /** Fills a service's fields as ServiceInjector does. */
    fun injectService(service: Service) {
        when (service) {
            is AdditionalTriggerModesService -> {
                service.initializeAlertServiceUseCase = alertStateStore
                service.sensorUseCase = alertService
                service.settingsUseCase = backend.analyticsService
                service.triggersRepository = createTriggersRepository()
            }
            is ForegroundAlertService -> {
                service.alertService = alertService
                service.notificationService = notificationService
            }
            is BeaconService -> {
                service.alertService = alertService
                service.deviceSensorProvider = backend.analyticsService
                service.appEllesBeaconMonitor = beaconMonitor
                service.beaconForegroundNotificationBuilder =
                    AccessoriesNotifications(AppContextProvider(application), notificationService)
                service.coroutinesDispatcherProvider = coroutinesDispatcherProvider
                service.notificationService = notificationService
                service.beaconStore = beaconStore
            }
            is BleWristbandService -> {
                service.alertService = alertService
                service.analyticsService = backend.analyticsService
                service.coroutinesDispatcherProvider = coroutinesDispatcherProvider
                service.intentProvider = AppContextProvider(application)
                service.notificationService = notificationService
                service.wristbandStore = wristbandStore
            }
            is AppEllesFirebaseMessagingService -> {
                service.notificationRepository = backend.authenticatedRetrofitService
                service.notificationService = notificationService
                service.updateDevicePushNotificationTokenUseCase = UpdateDevicePushNotificationTokenUseCaseImpl(
                    alertService, DeviceServiceRemote(AuthSession(session), backend.authenticatedRetrofitService, session),
                    AuthRepositoryImpl(), backend.createRequestTimeService(),
                )
            }
        }
    }

    /** Fills a receiver's fields as AppComponent2.injectReceiver does. */
    fun injectReceiver(receiver: BroadcastReceiver) {
        if (receiver is DisableAdditionalTriggerModesReceiver) receiver.triggersRepository = createTriggersRepository()
    }

    private fun createSessionState() = SessionState(session, createPreferencesClient())

    private fun worker(create: (android.content.Context, WorkerParameters) -> ListenableWorker) =
        Provider<WorkerAssistedFactory<out ListenableWorker>> {
            object : WorkerAssistedFactory<ListenableWorker> {
                override fun create(context: android.content.Context, parameters: WorkerParameters) = create(context, parameters)
            }
        }

    /** The application's WorkManager worker factory (AppComponent2.injectApplication, branches 29-36). */
    val workerFactory: WorkerFactory = WorkerFactoryModule_ProvideFactoryFactory.provideFactory(
        mapOf(
            AdditionalTriggerModesServiceCheckerWorker::class.java.name to worker { context, parameters ->
                AdditionalTriggerModesServiceCheckerWorker(
                    context, parameters,
                    ForegroundServiceStarter(application, NotificationManagerCompat.from(application), notificationService, createTriggersRepository()),
                )
            },
            ApiLogoutWorker::class.java.name to worker { context, parameters ->
                ApiLogoutWorker(
                    context, parameters, ApiSettings.baseUrl, Provider { AuthSession(session) }, backend.moshi,
                    backend.createRetrofitBuilder(), session,
                )
            },
            BeaconServiceCheckerWorker::class.java.name to worker { context, parameters ->
                BeaconServiceCheckerWorker(context, parameters, createBeaconController())
            },
            BleWristbandServiceCheckerWorker::class.java.name to worker { context, parameters ->
                BleWristbandServiceCheckerWorker(context, parameters, createWristbandController())
            },
            CreateAlertDeletionReminderWorker::class.java.name to worker { context, parameters ->
                CreateAlertDeletionReminderWorker(
                    context, parameters, coroutinesDispatcherProvider,
                    CreateAlertDeletionReminderUseCase(alertStateStore, alertService, notificationService),
                )
            },
            LocalAlertEndedWorker::class.java.name to worker { context, parameters ->
                LocalAlertEndedWorker(context, parameters, notificationService)
            },
            UpdateAlertDeletionRemindersWorker::class.java.name to worker { context, parameters ->
                UpdateAlertDeletionRemindersWorker(
                    context, parameters, coroutinesDispatcherProvider,
                    UpdateAlertDeletionRemindersUseCase(
                        AlertDeletionReminderCanceller(createSessionState(), createPreferencesClient()),
                        EnableAlertDeletionRemindersUseCase(alertStateStore, alertService, createSessionState(), createPreferencesClient()),
                        createSessionState(),
                    ),
                )
            },
            UpdateSelectedSectorWorker::class.java.name to worker { context, parameters ->
                UpdateSelectedSectorWorker(context, parameters, backend.createSectorsRepository())
            },
        )
    )

    /** Runs the main looper (the SDK's handlers, the main dispatcher) until [done] or 15 s. */
    fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /** Runs a suspend call while the main looper turns. */
    fun <T> call(block: suspend () -> T): T {
        val result = CoroutineScope(Dispatchers.Unconfined).async { block() }
        idleUntil { result.isCompleted }
        return result.getCompleted()
    }

    /** Activates the SDK and connects the gateway stand-in's user, as the alert service's initialisation does. */
    fun connectAlertUser() {
        assertTrue(call { alertService.activate() }.isSuccess)
        assertTrue(call { alertService.connectUser(GatewayStandIn.DEFAULT_LOGIN, GatewayStandIn.DEFAULT_PASSWORD, null) }.isSuccess)
        idleUntil { SystemStateHandler().getSystemState() == SystemState.Ready }
    }

    /** Leaves the SDK's user disconnected (the SDK's state outlives the test); a logout asked of a disconnected SDK is refused. */
    fun stop() {
        if (SystemStateHandler().getSystemState() != SystemState.Disconnected) alertService.stop()
        idleUntil { SystemStateHandler().getSystemState() == SystemState.Disconnected }
        gateway.close()
        backend.stop()
    }
}
