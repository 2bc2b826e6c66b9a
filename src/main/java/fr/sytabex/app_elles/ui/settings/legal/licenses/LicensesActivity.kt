/*
 * Shows the app's licenses page from its bundled assets in a WebView and logs a screen view each
 * time the activity resumes. In onCreate a Dagger component is built and injected before the
 * layout is set, and then the page is loaded. The pause, resume and destroy callbacks pass the
 * activity's lifecycle on to the WebView.
 */
package fr.sytabex.app_elles.ui.settings.legal.licenses

import a9.AnalyticsScreen
import a9.AnalyticsService
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import fr.sytabex.app_elles.core.android.AppEllesApplication
import app.sync.ui.BaseActivity
import q9.AppModule
import q9.DaggerAppComponent
import q9.LicensesModule
import y9.ActivityLicensesBinding

/**
 * This activity is displaying licenses.
 */
class LicensesActivity : BaseActivity() {

    /**
     * This field is read in onResume, and because it is lateinit it throws if the inject call in
     * onCreate has not assigned it by then.
     */
    lateinit var analyticsService: AnalyticsService
    private val binding get() = bindingLazy.value

    private val bindingLazy = lazy { ActivityLicensesBinding.inflate(layoutInflater) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        DaggerAppComponent.builder()
            .application(AppEllesApplication.appComponent(this))
            .appModule(AppModule(applicationContext as AppEllesApplication))
            .licensesModule(LicensesModule(this))
            .build()
            .inject(this)

        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        binding.toolbar.setNavigationOnClickListener { onNavigationClick(it) }
        loadLicenses()
    }

    override fun onDestroy() {
        super.onDestroy()
        // This frees the WebView's resources, and this class does not touch the WebView after this
        // point.
        binding.webView.destroy()
    }

    override fun onPause() {
        super.onPause()
        // Pausing the WebView stops its processing while the activity is not in front, and
        // onResume starts it again.
        binding.webView.onPause()
    }

    override fun onResume() {
        super.onResume()
        analyticsService.logScreen(
            LicensesActivity::class.java.simpleName,
            AnalyticsScreen.Licenses
        )
        binding.webView.onResume()
    }

    private fun loadLicenses() {
        binding.webView.loadUrl("file:///android_asset/licenses.html")
    }

    private fun onNavigationClick(view: View) {
        onBackPressed()
    }

    companion object {
        /**
         * Start the activity.
         *
         * @param context the context.
         */
        fun start(context: Context) {
            val intent = Intent(context, LicensesActivity::class.java)
            context.startActivity(intent)
        }
    }
}
