package app.support

import app.di.AppComponent2
import dagger.internal.DoubleCheck
import dagger.internal.Provider

/**
 * Scoped bindings of the singleton graph.
 */
object LongValueLogger {
    /**
     * The binding that [AppComponent2.SwitchingProvider] builds for [id], built on the first get()
     * and returned again after that.
     */
    @JvmStatic
    fun <T> cachedProvider(component: AppComponent2, id: Int): Provider<T> =
        DoubleCheck.provider(AppComponent2.SwitchingProvider<T>(component, id))
}
