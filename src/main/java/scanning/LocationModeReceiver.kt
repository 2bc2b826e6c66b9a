package scanning

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import fr.sytabex.appelles.wristband.ui.viewmodels.scanner.WristbandScannerViewModel

/** The location mode changed: the state is published again so the scanner screen re-reads it. */
class LocationModeReceiver(private val viewModel: WristbandScannerViewModel) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        viewModel.scanState.publish(viewModel.scanState)
    }
}
