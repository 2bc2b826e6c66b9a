package app.di

import android.content.BroadcastReceiver
import com.google.common.collect.ImmutableSet
import dagger.MembersInjector
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder
import dagger.hilt.android.internal.builders.ServiceComponentBuilder
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint
import dagger.hilt.android.internal.managers.ServiceComponentManager
import dagger.hilt.components.SingletonComponent
import dagger.hilt.internal.GeneratedComponent
import fr.sytabex.app_elles.core.android.AppEllesApplication
import fr.sytabex.app_elles.services.triggers.DisableAdditionalTriggerModesReceiver

/**
 * The singleton graph's contract ([AppComponent2]): it injects the application and the receiver,
 * and hands Hilt's managers the builders of the activity-retained and service graphs.
 */
abstract class GrantBluetoothPermissionFunction : SingletonComponent, GeneratedComponent,
    HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
    ServiceComponentManager.ServiceComponentBuilderEntryPoint, MembersInjector<BroadcastReceiver> {
    abstract fun injectApplication(instance: AppEllesApplication)

    abstract fun injectReceiver(instance: DisableAdditionalTriggerModesReceiver)

    abstract fun createMainWorkerProvider(): MainWorkerProvider

    abstract fun getWorkerFactory(): BeaconScreenContent

    abstract fun getWorkerConfiguration(): ImmutableSet<*>

    override fun retainedComponentBuilder(): ActivityRetainedComponentBuilder = createMainWorkerProvider()

    override fun serviceComponentBuilder(): ServiceComponentBuilder = getWorkerFactory()

    /** The receivers' base calls this, so that it names no receiver class. */
    override fun injectMembers(instance: BroadcastReceiver) {
        if (instance is DisableAdditionalTriggerModesReceiver) injectReceiver(instance)
    }
}
