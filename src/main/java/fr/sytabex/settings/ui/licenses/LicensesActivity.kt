/*
 * Shows bundled license text in a WebView under a toolbar whose navigation icon finishes the
 * activity. The binding is inflated lazily on its first use in onCreate. The WebView is paused,
 * resumed and destroyed in step with the activity, and each resume also logs a screen view.
 */
package fr.sytabex.settings.ui.licenses

import analytics.AnalyticsEvents
import android.os.Bundle
import dagger.hilt.android.AndroidEntryPoint
import databinding.LicensesBinding
import app.navigation2.Destination
import app.sync.ui.BaseActivity
import javax.inject.Inject

@AndroidEntryPoint
class LicensesActivity : BaseActivity() {
    @Inject
    lateinit var analyticsService: AnalyticsEvents

    private val binding by lazy {
        LicensesBinding.inflate(layoutInflater)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        binding.toolbar.setNavigationOnClickListener { finish() }

        binding.webView.loadUrl("file:///android_asset/licenses.html")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the WebView's resources; the binding must not be used after this.
        binding.webView.destroy()
    }

    override fun onPause() {
        super.onPause()
        binding.webView.onPause()
    }

    override fun onResume() {
        super.onResume()
        analyticsService.trackScreenView("LicensesActivity", Destination.LICENSES)
        binding.webView.onResume()
    }
}
