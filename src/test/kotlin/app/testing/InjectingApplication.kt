package app.testing

import android.app.Application
import android.app.Service
import android.content.BroadcastReceiver
import dagger.MembersInjector
import dagger.hilt.android.components.ServiceComponent
import dagger.hilt.android.internal.builders.ServiceComponentBuilder
import dagger.hilt.android.internal.managers.ServiceComponentManager
import dagger.hilt.internal.GeneratedComponent
import dagger.hilt.internal.GeneratedComponentManager

/**
 * Test helper: an Application whose component fills the services' and receivers' fields through the
 * same Hilt entry points the program's services and receivers call (ServiceComponentManager,
 * BroadcastReceiverComponentManager), with what a test hands [injectService] and [injectReceiver]
 * (the app graph's ServiceInjector and AppComponent2.injectReceiver are not in the build yet).
 */
class InjectingApplication : Application(), GeneratedComponentManager<Any> {
    var injectService: (Service) -> Unit = {}
    var injectReceiver: (BroadcastReceiver) -> Unit = {}

    private val serviceComponent = object : ServiceComponent, GeneratedComponent, MembersInjector<Service> {
        override fun injectMembers(instance: Service) = injectService(instance)
    }

    private val component = object : GeneratedComponent, MembersInjector<BroadcastReceiver>,
        ServiceComponentManager.ServiceComponentBuilderEntryPoint {
        override fun injectMembers(instance: BroadcastReceiver) = injectReceiver(instance)
        override fun serviceComponentBuilder() = object : ServiceComponentBuilder {
            override fun service(service: Service): ServiceComponentBuilder = this
            override fun build(): ServiceComponent = serviceComponent
        }
    }

    override fun generatedComponent(): Any = component
}
