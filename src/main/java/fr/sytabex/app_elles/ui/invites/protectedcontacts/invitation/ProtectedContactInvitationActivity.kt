/*
 * Lets the signed-in user share their account email through the system share sheet. onCreate
 * injects the view model and analytics service, then observes the view model's accountEmail. Each
 * non-null value relabels the share button and rebinds its click handler to that address. A click
 * builds a message from the email, app name and landing page URL, opens an ACTION_SEND chooser and
 * records a share event.
 */
package fr.sytabex.app_elles.ui.invites.protectedcontacts.invitation

import analytics.AnalyticsScreen
import analytics.AnalyticsService
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import fr.sytabex.app_elles.R
import fr.sytabex.app_elles.core.android.AppEllesApplication
import viewmodels.ProtectedContactViewModel
import app.sync.ui.BaseActivity
import components.DaggerAppComponent
import modules.ActivityModule
import modules.ApplicationModule
import modules.ProtectedContactModule
import databinding.ProtectedContactInvitationBinding
import javax.inject.Inject

class ProtectedContactInvitationActivity : BaseActivity() {
    companion object {
        fun start(context: Context) = context.startActivity(Intent(context, ProtectedContactInvitationActivity::class.java))
    }

    @Inject lateinit var viewModel: ProtectedContactViewModel
    @Inject lateinit var analyticsService: AnalyticsService
    private val binding by lazy { ProtectedContactInvitationBinding.inflate(layoutInflater) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection has to finish before the lateinit viewModel is observed below and before
        // onResume reads analyticsService.
        DaggerAppComponent.builder()
            .application(AppEllesApplication.appComponent(this))
            .applicationModule(ApplicationModule(applicationContext as AppEllesApplication))
            .activityModule(ActivityModule(this))
            .protectedContactModule(ProtectedContactModule())
            .build()
            .inject(this)

        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        // The !! relies on setSupportActionBar just above having installed the toolbar as the
        // action bar.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        binding.toolbar.run {
            setNavigationOnClickListener { v -> handleNavigationClick(v) }
        }

        // With this activity as owner, values arrive only while it is at least started; a null
        // email leaves the button with its layout text and no listener.
        viewModel.accountEmail.observe(this) { accountEmail ->
            showShareButton(accountEmail)
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so coming back from the share chooser tracks the screen again.
        analyticsService.trackScreen(javaClass.simpleName, AnalyticsScreen.ProtectedContactInvitation)
    }

    private fun showShareButton(accountEmail: String?) {
        if (accountEmail == null) {
            return
        }

        binding.shareButton.run {
            text = getString(R.string.invites_share_my_email_share_button_title, accountEmail)
            setOnClickListener {
                onShareButtonClicked(accountEmail, it)
            }
        }
    }

    private fun onShareButtonClicked(accountEmail: String, v: View) {
        shareEmail(accountEmail)
    }

    private fun shareEmail(accountEmail: String) {
        // Format arguments in order: the email, the app name, then the landing page URL string.
        val message = getString(
            R.string.invite_protected_user_sharing_message,
            accountEmail,
            getString(R.string.app_name),
            getString(R.string.url_landing_page))

        val sendIntent: Intent = Intent().apply {
            action = Intent.ACTION_SEND
            putExtra(Intent.EXTRA_TEXT, message)
            type = "text/plain"
        }

        // A null title keeps the system default; trackShare fires as soon as the chooser opens,
        // whether or not a target is picked.
        startActivity(Intent.createChooser(sendIntent, null))
        analyticsService.trackShare()
    }

    private fun handleNavigationClick(v: View) {
        finish()
    }
}
