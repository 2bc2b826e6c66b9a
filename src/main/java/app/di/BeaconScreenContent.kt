/*
 * Hands Hilt's service manager a builder that needs no input from the service; each build makes a
 * new services graph over the one singleton graph.
 */
package app.di

import android.app.Service
import dagger.hilt.android.components.ServiceComponent
import dagger.hilt.android.internal.builders.ServiceComponentBuilder

/**
 * Builds the services' graph ([ServiceInjector]).
 */
class BeaconScreenContent(private val appComponent: AppComponent2) : ServiceComponentBuilder {
    /**
     * The service is ignored, so every service gets the same kind of graph.
     */
    override fun service(service: Service): ServiceComponentBuilder = this

    override fun build(): ServiceComponent = ServiceInjector(appComponent)
}
