/*
 * Runs wristband bonding by swapping one fragment in a container, driven by two observed streams:
 * the paired-wristband list and the bonding status. With no paired wristband the scan screen
 * shows, and choosing one opens pairing. Otherwise bonding starts, and the status picks the
 * connecting, bonded or error screen. Dagger injection in onCreate must come before any injected
 * member is used, and onResume restarts bonding whenever wristbands are paired.
 */
package fr.sytabex.app_elles.ui.wristband

import analytics.AnalyticsCategory
import analytics.AnalyticsService

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.fragment.app.commit

import app.sync.ui.BaseActivity

import bonded.WristbandBondedFragment

import bonding.WristbandBondingViewModel

import connecting.WristbandConnectingFragment

import databinding.ActivityWristbandBondingBinding

import di.DaggerWristbandBondingComponent

import failure.WristbandErrorFragment

import fr.sytabex.app_elles.R
import fr.sytabex.app_elles.core.android.AppEllesApplication

import javax.inject.Inject

import model.BondingStatus

import modules.ApplicationModule
import modules.WristbandBondingDialogActivityModule

import paired.PairedWristbandViewModel

import pairing.WristbandPairingFragment

import scan.WristbandScanFragment

import utils.exhaustive

class WristbandBondingActivity : BaseActivity(),
        WristbandScanFragment.Listener,
        WristbandBondedFragment.Listener {

    @Inject lateinit var wristbandBondingViewModel: WristbandBondingViewModel
    @Inject lateinit var pairedWristbandViewModel: PairedWristbandViewModel
    @Inject lateinit var analyticsService: AnalyticsService

    /**
     * Holds the fragment last passed to replace, so showFragment can tell whether the same screen
     * is already shown.
     */
    private var currentFragment: Fragment? = null
    private val binding by lazy { ActivityWristbandBondingBinding.inflate(layoutInflater) }

    // Replaces the content only when a fragment of another type is requested
    private fun showFragment(fragment: Fragment) {
        // Compares classes, not instances. Repeated Connecting statuses build fresh fragments, and
        // these are dropped, so the screen is not recreated. After the activity is recreated this
        // field starts null, so the first request always replaces.
        if (currentFragment == null || fragment::class.java != currentFragment!!::class.java) {
            supportFragmentManager.commit {
                replace(
                    R.id.framelayout_wristband_bonding_content_container,
                    fragment,
                )
            }
            currentFragment = fragment
        }
    }

    private fun showScanFragment() {
        showFragment(
            WristbandScanFragment()
        )
    }

    private fun showConnectingFragment() {
        showFragment(
            WristbandConnectingFragment()
        )
    }

    private fun showBondedFragment() {
        showFragment(
            WristbandBondedFragment()
        )
    }

    private fun showErrorFragment() {
        showFragment(
            WristbandErrorFragment()
        )
    }

    /**
     * Scan listener callback that opens pairing directly, without going through either view model.
     */
    override fun onWristbandSelected() {
        showFragment(
            WristbandPairingFragment()
        )
    }

    /**
     * Starting bonding again makes the view model emit a new status, which the bondingStatus
     * observer turns into a screen.
     */
    override fun onRetry() {
        wristbandBondingViewModel.startBonding()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must run before setContentView and the observers, because the lateinit view models
        // and analytics service throw if read before injection.
        DaggerWristbandBondingComponent.builder()
                .appEllesApplicationComponent(AppEllesApplication.component(this))
                .applicationModule(
                    ApplicationModule(applicationContext as AppEllesApplication)
                )
                .wristbandBondingDialogActivityModule(
                    WristbandBondingDialogActivityModule(this)
                )
                .build()
                .inject(this)

        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The toolbar's up arrow goes through onBackPressed, the same path as the system back
        // button.
        binding.toolbar.setNavigationOnClickListener {
            onBackPressed()
        }

        // An empty list shows scan. A non-empty list starts bonding, and the second observer then
        // picks the fragment from the resulting status.
        pairedWristbandViewModel.pairedWristbands().observe(this) { pairedWristbands   ->
            when {
                pairedWristbands.isEmpty() -> showScanFragment()
                else -> wristbandBondingViewModel.startBonding()
            }
        }

        wristbandBondingViewModel.bondingStatus().observe(this) { status ->
            val pairedWristbands = pairedWristbandViewModel.pairedWristbands().value
            when {
                pairedWristbands.isNullOrEmpty() -> {
                    showScanFragment()
                }
                else -> {
                    when (status) {
                        is BondingStatus.Connecting -> {
                            showConnectingFragment()
                        }
                        is BondingStatus.Bonded -> {
                            showBondedFragment()
                        }
                        is BondingStatus.Failed -> {
                            showErrorFragment()
                        }
                    }.exhaustive
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The class simple name, "WristbandBondingActivity", is the screen name sent to analytics.
        val name = WristbandBondingActivity::class.java.simpleName
        analyticsService.trackScreen(
            name,
            AnalyticsCategory.Wristband
        )
        // This runs on each return to the foreground and restarts bonding. A null or empty list
        // starts nothing here.
        val pairedWristbands = pairedWristbandViewModel.pairedWristbands().value
        if (!pairedWristbands.isNullOrEmpty()) {
            wristbandBondingViewModel.startBonding()
        }
    }

    companion object {
        fun launch(context: Context) {
            context.startActivity(Intent(
                    context,
                    WristbandBondingActivity::class.java)
            )
        }
    }
}
