/*
 * Shows the user's alerts in a list where each one can be opened, deleted or downloaded as a PDF.
 * onCreate injects the dependencies, connects the adapter's three click callbacks, and subscribes
 * to two view model streams: the full list and single changed items. onStart asks the view model
 * to refresh, and the first list emission hides the progress bar. Delete and download first ask
 * for confirmation in a dialog, then call the view model with success and error callbacks.
 * Failures from the download and confirmation-email calls go through handleError. A download is
 * offered only when the view model reports the email as confirmed.
 */
package fr.sytabex.app_elles.ui.alert.alerts

import analytics.AnalyticsEvents
import analytics.AnalyticsService
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import alertslist.AlertsAdapter
import alertslist.AlertsListViewModel
import app.sync.ui.BaseActivity
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import databinding.ActivityAlertsListBinding
import di.DaggerAppComponent
import fr.sytabex.app_elles.R
import fr.sytabex.app_elles.core.android.AppEllesApplication
import fr.sytabex.app_elles.domain.errors.AppEllesDomainErrors
import fr.sytabex.app_elles.ui.alert.receiver.AlertReceiverActivity
import javax.inject.Inject
import model.AlertItemSummary
import modules.ActivityModule
import modules.ApplicationModule
import network.NetworkDialogsService
import timber.log.Timber

class AlertsListActivity : BaseActivity() {

    /**
     * The binding is inflated on first access, which is setContentView in onCreate. The toolbar,
     * list and progress bar all use this same view tree.
     */
    private val binding: ActivityAlertsListBinding by lazy {
        ActivityAlertsListBinding.inflate(layoutInflater)
    }

    private val adapter: AlertsAdapter by lazy {
        // The method references are passed by position, so they must stay in the order the
        // adapter's constructor expects: open, delete, download.
        AlertsAdapter(::onAlertClicked, ::onAlertDeleteButtonClicked, ::onAlertDownloadButtonClicked)
    }

    /**
     * These lateinit fields are filled by the inject call in onCreate. Reading any of them before
     * that call throws UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var networkDialogsService: NetworkDialogsService

    @Inject
    lateinit var analyticsService: AnalyticsService

    @Inject
    lateinit var alertsListViewModel: AlertsListViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Injection must run before the view model is observed further down in onCreate, because
        // that code reads the injected field.
        DaggerAppComponent.builder()
            .coreComponent(AppEllesApplication.coreComponent(this))
            .applicationModule(ApplicationModule(applicationContext as AppEllesApplication))
            .activityModule(ActivityModule(this))
            .build()
            .inject(this)

        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // setup RecyclerView

        with (binding.recyclerView) {
            layoutManager = LinearLayoutManager(context)
            // The qualifier is needed because, inside with, a bare adapter would refer to the
            // RecyclerView's own property.
            adapter = this@AlertsListActivity.adapter
        }

        // setup ViewModel

        alertsListViewModel.alertList.observe(this, Observer { alertItemSummaries ->
            adapter.setDataSet(alertItemSummaries)
            // The progress bar is hidden on the first list emission, and nothing in this observer
            // shows it again.
            with (binding.progressBar) {
                visibility = View.GONE
            }
        })
        // Only the changed row is updated, so the rest of the data set is not replaced.
        alertsListViewModel.alertItemChanged.observe(this, Observer { alertItemSummaryChanged ->
            adapter.updateItem(alertItemSummaryChanged)
        })
    }

    /**
     * Loading is cleared first so the indicator does not stay visible after a failure. Both web
     * service errors share the network dialog, and any other Throwable falls through to the
     * generic dialog.
     */
    private fun handleError(t: Throwable) {
        setLoading(false)
        Timber.e(t)
        when (t) {
            is AppEllesDomainErrors.WebServiceError,
            is AppEllesDomainErrors.WebServiceUnreachable -> {
                networkDialogsService.showNetworkError(this)
            }
            is AppEllesDomainErrors.InvalidCredentials -> {
                networkDialogsService.showInvalidCredentialsError(this, getString(R.string.error_invalid_credentials))
            }
            else -> {
                networkDialogsService.showGenericError(this)
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The Up arrow enabled in onCreate just finishes this activity.
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, so coming back from another screen records another screen
        // opening.
        analyticsService.trackActivityOpened(javaClass.simpleName, AnalyticsEvents.Screen.DEFAULT)
    }

    override fun onStart() {
        super.onStart()
        // The refresh runs on each start, so the list reloads when the user returns, for example
        // from the alert receiver screen.
        alertsListViewModel.refresh()
    }

    private fun onAlertClicked(alertItemSummary: AlertItemSummary) {
        // Only the serial key is passed on; the receiver screen works from that reference alone.
        AlertReceiverActivity.withReference(context = this, alertSummaryKey = alertItemSummary.serialKey)
    }

    private fun onAlertDeleteButtonClicked(alertItem: AlertItemSummary) {
        MaterialAlertDialogBuilder(this, R.style.AppElles_AlertDialogMaterialTheme_DestructiveActionConfirmation).apply {
            setTitle(R.string.alerts_list_delete_alert_dialog_title)
            setMessage(R.string.alerts_list_delete_alert_dialog_message)
            // The alert is deleted only on confirmation. Cancel just dismisses the dialog.
            setPositiveButton(R.string.btn_ok) { _, _ ->
                alertsListViewModel.deleteAlert(alertItem)
            }
            setNegativeButton(R.string.btn_cancel) { dialog, _ ->
                dialog.cancel()
            }
        }.show()
    }

    private fun onAlertDownloadButtonClicked(alertItem: AlertItemSummary) {
        // Comparing with true treats a null value, one not yet loaded, the same as an unconfirmed
        // email.
        if (alertsListViewModel.isEmailConfirmed.getValue() == true) {
            // user is allowed to export data
            showDownloadConfirmation(alertItem)
        } else {
            // email not confirmed, so the export is refused
            showExportNotAllowedDialog()
        }
    }

    private fun showDownloadConfirmation(alertItem: AlertItemSummary) {
        MaterialAlertDialogBuilder(this).apply {
            setTitle(R.string.alerts_list_download_alert_dialog_title)
            setMessage(R.string.alerts_list_download_alert_dialog_message)
            setPositiveButton(R.string.btn_ok) { _, _ ->
                setLoading(true)
                // Loading is turned on before the call. The success path turns it off directly,
                // and the error path turns it off through handleError.
                alertsListViewModel.downloadAlertAsPdf(
                    alertItem,
                    doOnSuccess = {
                        setLoading(false)
                        // alert successfully downloaded
                        analyticsService.trackPdfDownloadSuccess()
                        Toast.makeText(this@AlertsListActivity, R.string.alerts_list_download_confirmation, Toast.LENGTH_LONG).show()
                    },
                    doOnError = ::handleError)
            }
            setNegativeButton(R.string.btn_cancel) { dialog, _ ->
                dialog.cancel()
            }
        }.show()
    }

    private fun showExportNotAllowedDialog() {
        // The state is saved as soon as the dialog opens, so it is stored whichever button the
        // user picks.
        alertsListViewModel.saveShouldDeleteAlertDataState(true)
        // The dialog cannot be cancelled, so the user must press a button. The OK button has a
        // null listener and only closes the dialog.
        MaterialAlertDialogBuilder(this)
            .setTitle(R.string.dialog_alert_data_export_not_allowed_title)
            .setMessage(R.string.dialog_alert_data_export_not_allowed_message)
            .setCancelable(false)
            .setNegativeButton(R.string.btn_ok, null)
            .setPositiveButton(R.string.btn_send_new_confirmation_email) { _, _ ->
                analyticsService.trackButtonPressed(AnalyticsEvents.Screen.DEFAULT)
                // Here this is the activity, because the builder is chained instead of being used
                // inside apply. That is why no qualifier is needed in the toast below, unlike in
                // the download confirmation.
                setLoading(true)
                // asks for a new confirmation email
                alertsListViewModel.unconfirmEmail(
                    false,
                    doOnSuccess = {
                        setLoading(false)
                        Toast.makeText(this, R.string.confirmation_email_sent_message, Toast.LENGTH_LONG).show()
                    },
                    doOnError = ::handleError)
            }
            .show()
    }

    companion object {
        /**
         * Starts this activity.
         */
        fun start(context: Context) {
            val intent = Intent(context, AlertsListActivity::class.java)

            // Outside of an Activity context, the FLAG_ACTIVITY_NEW_TASK flag is required.
            val activity = context as? Activity
            // The safe cast yields null for non-Activity contexts, such as the application
            // context.
            if (activity != null) {
                activity.startActivity(intent)
            } else {
                // Using or keeps any flags the intent already has.
                intent.flags = intent.flags or Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent)
            }
        }
    }
}
