/*
 * Shows invitations in a two-tab pager, and keeps the tabs, the unread badge and the data in step
 * with an injected view model. onCreate builds the dependency graph before anything else touches
 * the injected fields, then wires the pager and tabs and observes the unread count and the
 * management permission. The landing tab comes from an extra set by the companion launcher, and is
 * read both on creation and when a running instance gets a new intent. Between onStart and onStop,
 * a local broadcast schedules a refresh whenever relationships change.
 */
package fr.sytabex.app_elles.ui.invites

import analytics.AnalyticsEvent
import analytics.AnalyticsService
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewpager.widget.ViewPager
import app.sync.ui.BaseActivity
import com.google.android.material.tabs.TabLayout
import databinding.ActivityInvitesBinding
import di.InvitesInjector
import dialogs.NetworkDialogsService
import fr.sytabex.app_elles.R
import fr.sytabex.app_elles.core.android.AppEllesApplication
import fr.sytabex.app_elles.domain.errors.AppEllesDomainErrors
import invites.InvitePagerAdapter
import invites.InvitesViewModel
import javax.inject.Inject
import modules.ActivityModule
import modules.ApplicationModule
import modules.InvitesModule

class InvitesActivity : BaseActivity() {
    @Inject
    lateinit var invitesViewModel: InvitesViewModel

    @Inject
    lateinit var networkDialogsService: NetworkDialogsService

    @Inject
    lateinit var analyticsService: AnalyticsService

    private val binding: ActivityInvitesBinding by lazy { ActivityInvitesBinding.inflate(layoutInflater) }

    private lateinit var invitePagerAdapter: InvitePagerAdapter
    private lateinit var viewPager: ViewPager

    /**
     * Registered only between onStart and onStop, and the refresh is posted to the main looper, so
     * the view model is called on the UI thread.
     */
    private val angelRelationshipsReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Refresh the invites two seconds after a relationship change is broadcast
            Handler(Looper.getMainLooper()).postDelayed({
                invitesViewModel.refresh()
            }, 2000)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        // inject fills the @Inject fields and must finish before the observers below read
        // invitesViewModel, or the lateinit access throws.
        val builder = InvitesInjector.builder()
            .appComponent(AppEllesApplication.component(this))
        val application = applicationContext as AppEllesApplication
        builder
            .applicationModule(ApplicationModule(application))
            .activityModule(ActivityModule(this))
            .invitesModule(InvitesModule())
            .build()
            .inject(this)

        invitePagerAdapter = InvitePagerAdapter(supportFragmentManager)
        viewPager = binding.pagerInvites
        viewPager.adapter = invitePagerAdapter

        val toolbar = binding.activitySettingsToolbar
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbar.setNavigationOnClickListener { onBackPressed() }

        val extras = intent.extras
        // A missing extra, or one of another type, becomes null through the safe cast and falls
        // back to the first tab. For example, ProtectedUsers maps to index 1, while Angels or no
        // extra maps to 0.
        val ept = extras?.getSerializable(InvitesLauncher.EXTRA_INVITATION_TYPE) as? InvitesLauncher.LandingTab
        val initialTabIndex = when (ept) {
            InvitesLauncher.LandingTab.ProtectedUsers -> 1
            InvitesLauncher.LandingTab.Angels, null -> 0
        }


        // Two-way link: swiping a page moves the tab indicator, and tapping a tab moves the pager.
        viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(binding.tabs))
        binding.tabs.addOnTabSelectedListener(TabLayout.ViewPagerOnTabSelectedListener(viewPager))
        // Set once both listeners are attached, so the landing tab is selected along with its page.
        viewPager.setCurrentItem(initialTabIndex, false)

        invitesViewModel.unreadCount().observe(this) { updateUnreadBadge(it) }
        // Only an explicit false opens the dialog; true or null does nothing.
        invitesViewModel.canManage().observe(this) {
            if (it == false) showManagementNotAllowedDialog()
        }
    }

    /**
     * Runs on an instance that already exists, using the same tab mapping as onCreate, but the
     * page change is animated here.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent != null) {
            val extras = intent.extras
            val ept = extras?.getSerializable(InvitesLauncher.EXTRA_INVITATION_TYPE) as? InvitesLauncher.LandingTab
            val tabIndex = when (ept) {
                InvitesLauncher.LandingTab.ProtectedUsers -> 1
                InvitesLauncher.LandingTab.Angels, null -> 0
            }
            viewPager.setCurrentItem(tabIndex, true)
        }
    }

    override fun onStart() {
        super.onStart()
        // Refreshes on every start so the data is current when the user returns to the screen.
        invitesViewModel.refresh()
        LocalBroadcastManager.getInstance(this).registerReceiver(
            angelRelationshipsReceiver,
            IntentFilter("fr.sytabex.app_elles.BROADCAST_ANGEL_RELATIONSHIPS_CHANGED")
        )
    }

    override fun onStop() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(angelRelationshipsReceiver)
        super.onStop()
    }

    /**
     * The badge sits on tab index 1, which the landing-tab mapping uses for ProtectedUsers. A
     * count of 0 hides it, and a missing tab means nothing is updated.
     */
    private fun updateUnreadBadge(count: Int) {
        val tab = binding.tabs.getTabAt(1)
        tab
            ?.getOrCreateBadge()
            ?.apply {
                isVisible = count > 0
                backgroundColor = ContextCompat.getColor(this@InvitesActivity, R.color.colorRed)
                number = count
            }
    }

    /**
     * Offers two choices: finish the activity, or call sendConfirmationEmail, which shows this
     * dialog again after an error.
     */
    private fun showManagementNotAllowedDialog() {
        h5.b_2(this)
            .N(R.string.dialog_angel_relationships_management_not_allowed_title)
            .g(R.string.dialog_angel_relationships_management_not_allowed_message)
            .z(false)
            .F(R.string.btn_ok) { _, _ -> finish() }
            .n(R.string.btn_send_new_confirmation_email) { _, _ -> sendConfirmationEmail() }
            .u()
    }

    /**
     * Loading stays visible until a callback runs. On success, the event is tracked, a toast is
     * shown and the screen closes. On failure, handleError clears loading and shows the management
     * dialog again once its own dialog is done, so the user can retry.
     */
    private fun sendConfirmationEmail() {
        showLoading(true)
        invitesViewModel.sendConfirmation(
            onSuccess = {
                analyticsService.track(AnalyticsEvent.ConfirmationEmailSent)
                showLoading(false)
                Toast.makeText(
                    this@InvitesActivity,
                    R.string.confirmation_email_sent_message,
                    Toast.LENGTH_LONG
                ).show()
                finish()
            },
            onError = {
                handleError(it) { showManagementNotAllowedDialog() }
            }
        )
    }

    /**
     * Cases are checked in order, so the first matching type wins, and any WebServiceError reuses
     * the unreachable dialog. onError runs from the dialog callback, and a null onError means
     * nothing runs.
     */
    private fun handleError(e: Throwable, onError: (() -> Unit)?) {
        showLoading(false)
        wg.a_2.c(e)
        when (e) {
            is AppEllesDomainErrors.WebServiceMaintenance -> networkDialogsService.showMaintenance(this) { onError?.invoke() }
            is AppEllesDomainErrors.WebServiceUnreachable -> networkDialogsService.showUnreachable(this) { onError?.invoke() }
            is AppEllesDomainErrors.WebServiceError -> networkDialogsService.showUnreachable(this) { onError?.invoke() }
            is AppEllesDomainErrors.InvalidCredentials -> {
                val message = getString(R.string.error_invalid_credentials)
                networkDialogsService.showInvalidCredentials(this, message) { onError?.invoke() }
            }
            else -> networkDialogsService.showGenericError(this) { onError?.invoke() }
        }
    }

    companion object InvitesLauncher {
        private const val EXTRA_INVITATION_TYPE = "fr.sytabex.app_elles.ui.invites.EXTRA_INVITATION_TYPE"

        fun open(context: Context, landingTab: LandingTab = LandingTab.Angels) {
            val intent = Intent(context, InvitesActivity::class.java)
            intent.putExtra(EXTRA_INVITATION_TYPE, landingTab)
            // Brings an existing instance to the front instead of stacking a new one; that
            // instance receives the intent in onNewIntent.
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            context.startActivity(intent)
        }

        /**
         * As an enum it can travel as a Serializable extra. Its declaration order does not set tab
         * indexes; the when mappings do.
         */
        enum class LandingTab { Angels, ProtectedUsers }
    }

}
