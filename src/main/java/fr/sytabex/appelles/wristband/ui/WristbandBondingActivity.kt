/*
 * Screen that hosts the wristband scanner fragment for pairing. It closes when the scanner reports
 * a successful connection, when the toolbar's navigation button is tapped, or on resume if the
 * view model already holds a paired wristband. Screen views and successful pairings are sent to
 * the injected analytics service.
 */
package fr.sytabex.appelles.wristband.ui

import android.os.Bundle
import androidx.activity.viewModels
import androidx.fragment.app.commit
import analytics.AnalyticsEvents
import app.sync.ui.BaseActivity
import dagger.hilt.android.AndroidEntryPoint
import databinding.ActivityWristbandBondingBinding
import fr.sytabex.appelles.R
import fr.sytabex.appelles.wristband.ui.viewmodels.paireddevices.PairedWristbandViewModel
import javax.inject.Inject
import app.navigation2.Destination
import wristband.scanner.ui.WristbandScannerFragment

@AndroidEntryPoint
class WristbandBondingActivity : BaseActivity(), WristbandScannerFragment.OnConnectionSuccessListener {

    private val pairedWristbandViewModel: PairedWristbandViewModel by viewModels()

    @Inject
    lateinit var analyticsService: AnalyticsEvents

    /**
     * Lazy, so inflation waits until onCreate first reads it, when layoutInflater can be used.
     */
    private val binding: ActivityWristbandBondingBinding by lazy {
        ActivityWristbandBondingBinding.inflate(layoutInflater)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        binding.toolbar.setNavigationOnClickListener { finish() }

        val scannerFragment = WristbandScannerFragment()
        supportFragmentManager.commit {
            // replace keeps a single scanner in the container, even when the activity is
            // recreated.
            replace(R.id.container, scannerFragment)
        }
    }

    override fun onResume() {
        super.onResume()
        analyticsService.trackScreenView("WristbandBondingActivity", Destination.BRACELET_PAIRING)
        // Reads the view model's current value, which is filled from the store when the view model
        // is created.
        if (pairedWristbandViewModel.wristbandState.value != null) finish()
    }

    /**
     * Called by the scanner fragment through its listener interface.
     */
    override fun onConnectionSuccess() {
        analyticsService.trackBraceletPaired()
        finish()
    }
}
