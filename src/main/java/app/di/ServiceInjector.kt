/*
 * Fills the fields of each Android service with dependencies taken from AppComponent2, one inject
 * method per service type. Most values come from the parent graph's providers; a few objects, such
 * as the push-token use case and the context wrappers, are built new on every injection. The
 * beacon monitor is the exception, memoized once per injector.
 */
package app.di

import app.auth.AuthRepositoryImpl
import app.beacon.BeaconForegroundMonitor as AppEllesBeaconMonitor
import app.beacon.AppEllesBeaconMonitorImpl
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideApplicationFactory
import app.devices.UpdateDevicePushNotificationTokenUseCaseImpl
import app.auth2.AuthSession as CredentialsDataSource
import app.notifications2.AccessoriesNotifications
import dagger.internal.DoubleCheck
import dagger.internal.Provider
import device.service.DeviceServiceRemote
import fr.sytabex.app_elles.services.alert.ForegroundAlertService
import fr.sytabex.app_elles.services.notifications.AppEllesFirebaseMessagingService
import fr.sytabex.app_elles.services.triggers.AdditionalTriggerModesService
import fr.sytabex.app_elles.wear.DataLayerListenerService
import fr.sytabex.appelles.beacon.services.BeaconService
import fr.sytabex.appelles.wristband.services.BleWristbandService

/**
 * Injects the dependencies of the app's Android services.
 */
public class ServiceInjector(
  private val appComponent: AppComponent2,
) : ServiceInjectorBase() {
  /**
   * DoubleCheck wraps NotificationProvider, so every BeaconService injected through this injector
   * receives the same AppEllesBeaconMonitorImpl, made on the first injection.
   */
  private val provider: Provider<AppEllesBeaconMonitor> = DoubleCheck.provider(
      NotificationProvider<AppEllesBeaconMonitor>(appComponent)
  )

  /**
   * Four fields come from the parent graph; the triggers repository comes from a factory call
   * rather than a provider.
   */
  override fun injectAdditionalTriggerModesService(instance: AdditionalTriggerModesService) {
    instance.initializeAlertServiceUseCase = appComponent.initializeAlertServiceUseCase.get()
    instance.sensorUseCase = appComponent.alertService.get()
    instance.analyticsService = appComponent.analyticsService.get()
    instance.triggersRepository = appComponent.createTriggersRepository()
  }

  override fun injectForegroundAlertService(instance: ForegroundAlertService) {
    instance.alertService = appComponent.alertService.get()
    instance.notificationService = appComponent.querySource.get()
  }

  /**
   * Builds its own DeviceServiceRemote and use case on each call, so every injected messaging
   * service holds separate instances of these.
   */
  override fun injectFirebaseMessagingService(instance: AppEllesFirebaseMessagingService) {
    instance.authenticatedRetrofitService = AppComponent2.provideAppElleService(appComponent)
    instance.notificationService = appComponent.querySource.get()
    // headerService's value is cast to CredentialsDataSource; if that binding holds another type,
    // the cast throws ClassCastException during injection.
    instance.updateDevicePushNotificationTokenUseCase =
        UpdateDevicePushNotificationTokenUseCaseImpl(appComponent.alertService.get(),
        DeviceServiceRemote(appComponent.headerService.get() as CredentialsDataSource,
        appComponent.authenticatedRetrofitService.get(), appComponent.session.get()),
        AuthRepositoryImpl(),
        appComponent.createRequestTimeService())
  }

  override fun injectBleWristbandService(instance: BleWristbandService) {
    instance.alertService = appComponent.alertService.get()
    instance.analyticsService = appComponent.analyticsService.get()
    instance.coroutinesDispatcherProvider = appComponent.coroutinesDispatcherProvider.get()
    // Wraps the application from appModule in a new AppContextProvider for each injected service.
    instance.intentProvider =
        AppContextProvider(ApplicationContextModule_ProvideApplicationFactory.provideApplication(appComponent.appModule))
    instance.notificationService = appComponent.querySource.get()
    instance.wristbandStore = appComponent.wristbandStore.get()
  }

  /**
   * Only alertService and the dispatcher provider are injected here.
   */
  override fun injectDataLayerListenerService(instance: DataLayerListenerService) {
    instance.alertService = appComponent.alertService.get()
    instance.coroutinesDispatcherProvider = appComponent.coroutinesDispatcherProvider.get()
  }

  /**
   * Seven fields; appEllesBeaconMonitor is the only one taken from this injector's own memoized
   * provider.
   */
  override fun injectBeaconService(instance: BeaconService) {
    instance.alertService = appComponent.alertService.get()
    // deviceSensorProvider is filled from the analyticsService binding, the same source the
    // trigger and wristband services use for analyticsService.
    instance.deviceSensorProvider = appComponent.analyticsService.get()
    instance.appEllesBeaconMonitor = provider.get()
    // The notification builder gets a fresh context wrapper and reads querySource, which also
    // supplies notificationService.
    instance.beaconForegroundNotificationBuilder =
        AccessoriesNotifications(AppContextProvider(ApplicationContextModule_ProvideApplicationFactory.provideApplication(appComponent.appModule)),
        appComponent.querySource.get())
    instance.coroutinesDispatcherProvider = appComponent.coroutinesDispatcherProvider.get()
    instance.notificationService = appComponent.querySource.get()
    instance.beaconStore = appComponent.beaconRepository.get()
  }

  public class NotificationProvider<T>(
    private val appComponent: AppComponent2,
  ) : Provider<T> {
    /**
     * Builds a new monitor on every get(); sharing comes only from the DoubleCheck wrapper in the
     * provider field. The result is cast to T unchecked.
     */
    override fun get(): T = AppEllesBeaconMonitorImpl(AppComponent2.createBeaconDataSource(appComponent),
        appComponent.coroutinesDispatcherProvider.get()) as T
  }
}
