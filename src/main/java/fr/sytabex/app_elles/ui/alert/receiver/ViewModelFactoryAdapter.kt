/*
 * Adapts AlertReceiverViewModel.Factory to ViewModelProvider.Factory so the provider builds the
 * view model with a fixed alertId.
 */
package fr.sytabex.app_elles.ui.alert.receiver

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras

class ViewModelFactoryAdapter (private val factory:AlertReceiverViewModel.Factory,private val alertId: Long):ViewModelProvider.Factory{
    /**
     * modelClass is not consulted; every request returns the factory's view model cast to T.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return factory.create(alertId = alertId) as T
    }
    /**
     * Extras are ignored and the call goes to the one-argument overload.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
        return create(modelClass)
    }
}
