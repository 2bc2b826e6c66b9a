/*
 * Hosts the alert transmitter screen. It inflates the binding, tints the status bar and places
 * AlertTransmitterFragment in the container. While the activity is started, it collects the
 * controller's volume flow so that AlertDismissCollector can finish the screen with an exit
 * animation on the first false value. A screen view is reported on every resume.
 */
package fr.sytabex.app_elles.ui.alert.transmitter

import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import analytics.AnalyticsEvents
import app.alert.PlaybackController
import app.alert2.AlertTransmitterFragment
import app.alert2.BaseAlertActivity
import app.navigation2.Destination
import dagger.hilt.android.AndroidEntryPoint
import fr.sytabex.app_elles.R
import fr.sytabex.app_elles.databinding.AlertTransmitterBinding
import javax.inject.Inject

@AndroidEntryPoint
class AlertTransmitterActivity : BaseAlertActivity() {

    // View
    private val binding: AlertTransmitterBinding by lazy {
        AlertTransmitterBinding.inflate(layoutInflater)
    }

    // Services injection
    @Inject
    lateinit var analyticsService: AnalyticsEvents

    @Inject
    lateinit var alertService: PlaybackController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        // Status bar colour resource
        window.statusBarColor = ContextCompat.getColor(this, R.color.alert_transmitter_status_bar)

        // Fragment container
        val containerId = binding.container.id
        // Only add the fragment on a fresh creation, because after a configuration change the
        // fragment manager restores the existing one and adding again would stack a second copy.
        if (savedInstanceState == null) {
            val alertDisplayFragment = AlertTransmitterFragment()
            this.supportFragmentManager.beginTransaction().add(containerId, alertDisplayFragment, null)
                .commit()
        }

        // Return to previous activity when the alert is over
        this.lifecycleScope.launchWhenStarted {
            // launchWhenStarted suspends collection while the activity is stopped, so the
            // dismissal only runs while it is visible.
            alertService.getVolumeFlow().collect(AlertDismissCollector(this@AlertTransmitterActivity))
        }

    }

    override fun onResume() {
        super.onResume()
        // Reported from onResume, so each return to the foreground counts as another view.
        analyticsService.trackScreenView(
            "AlertTransmitterActivity",
            Destination.ALERT_TRANSMITTER
        )
    }

}
