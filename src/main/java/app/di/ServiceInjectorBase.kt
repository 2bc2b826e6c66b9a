package app.di

import android.app.Service
import dagger.hilt.android.components.ServiceComponent
import dagger.MembersInjector
import dagger.hilt.internal.GeneratedComponent
import fr.sytabex.app_elles.services.alert.ForegroundAlertService
import fr.sytabex.app_elles.services.notifications.AppEllesFirebaseMessagingService
import fr.sytabex.app_elles.services.triggers.AdditionalTriggerModesService
import fr.sytabex.app_elles.wear.DataLayerListenerService
import fr.sytabex.appelles.beacon.services.BeaconService
import fr.sytabex.appelles.wristband.services.BleWristbandService

/**
 * The services' graph's contract ([ServiceInjector]): it fills each service's fields.
 */
abstract class ServiceInjectorBase : ServiceComponent, GeneratedComponent, MembersInjector<Service> {
    abstract fun injectAdditionalTriggerModesService(instance: AdditionalTriggerModesService)

    abstract fun injectForegroundAlertService(instance: ForegroundAlertService)

    abstract fun injectFirebaseMessagingService(instance: AppEllesFirebaseMessagingService)

    abstract fun injectBleWristbandService(instance: BleWristbandService)

    abstract fun injectDataLayerListenerService(instance: DataLayerListenerService)

    abstract fun injectBeaconService(instance: BeaconService)

    /**
     * Fills the fields of [service] by its class; a service with nothing to inject is left as is.
     * A service calls it in onCreate, before super.onCreate(), as
     * `(ServiceComponentManager(this).generatedComponent() as MembersInjector<Service>).injectMembers(this)`,
     * which names no service class.
     */
    override fun injectMembers(service: Service) {
        when (service) {
            is AdditionalTriggerModesService -> injectAdditionalTriggerModesService(service)
            is ForegroundAlertService -> injectForegroundAlertService(service)
            is AppEllesFirebaseMessagingService -> injectFirebaseMessagingService(service)
            is BleWristbandService -> injectBleWristbandService(service)
            is DataLayerListenerService -> injectDataLayerListenerService(service)
            is BeaconService -> injectBeaconService(service)
        }
    }

}
