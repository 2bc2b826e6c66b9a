package wristband.scanner.ui

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import dagger.hilt.EntryPoints
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory

/**
 * Base of the wristband scanner: once attached, its fields are filled from its activity's graph
 * (app.di.ActivityComponentImpl), and its view models come from the graph's view-model factory.
 */
abstract class AppBidiDialog : Fragment() {

    /** The activity graph's side: fills the scanner's fields. */
    interface Injector {
        fun injectWristbandScannerFragment(wristbandScannerFragment: WristbandScannerFragment)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        EntryPoints.get(requireActivity(), Injector::class.java)
            .injectWristbandScannerFragment(this as WristbandScannerFragment)
    }

    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = HiltViewModelFactory.createInternal(requireActivity(), this, arguments, super.defaultViewModelProviderFactory)
}
