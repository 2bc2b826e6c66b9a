package app.alert2

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import dagger.hilt.EntryPoints
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory

/**
 * Base of the alert-transmitter fragment: once attached, its fields are filled from its activity's
 * graph (app.di.ActivityComponentImpl), and its view models come from the graph's view-model factory.
 */
abstract class BaseTransmitterFragment : Fragment() {

    /** The activity graph's side: fills the transmitter fragment's fields. */
    interface Injector {
        fun injectAlertTransmitterFragment(alertTransmitterFragment: AlertTransmitterFragment)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        EntryPoints.get(requireActivity(), Injector::class.java)
            .injectAlertTransmitterFragment(this as AlertTransmitterFragment)
    }

    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = HiltViewModelFactory.createInternal(requireActivity(), this, arguments, super.defaultViewModelProviderFactory)
}
