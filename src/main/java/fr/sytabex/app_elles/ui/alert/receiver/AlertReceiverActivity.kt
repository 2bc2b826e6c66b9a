/*
 * Hosts the view of one received alert, identified by a long id read from the launching intent.
 * onCreate builds the layout, adds AlertReceiverFragment for that id and wires the ptt bar and the
 * address button. It also launches several lifecycle-scoped coroutines that set up the view,
 * geocoding, sectors and menu state. Menu visibility is shared with AlertReceiverMenuProvider: the
 * provider stores the menu in currentMenu, and the actions collector updates that menu whenever a
 * new value arrives. The qualification dialog calls back into onQualificationSelected, which plays
 * a track for the alert and records analytics.
 */
package fr.sytabex.app_elles.ui.alert.receiver

import alertui.ActionClickListener
import alertui.AlertBaseActivity
import alertui.GeocodeLifecycleCoroutine
import alertui.SectorLifecycleCoroutine
import alertui.SetupViewLifecycleCoroutine
import alertui.setupView
import alertui.SwitchClickListener
import analytics.AnalyticsEvents
import android.location.Address
import android.os.Bundle
import android.view.Menu
import android.view.View
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import app.alert.dialog.AlertHelper
import app.alert3.AlertType
import app.coroutines.CoroutinesDispatcherProvider
import app.navigation2.Destination
import app.notification.MessageEventListener
import com.veldalia.sdkgui.alertreceiver.fragment.AlertReceiverFragment
import com.veldalia.sdkgui.alertreceiver.ptt.TaggedClickListener
import dagger.hilt.android.AndroidEntryPoint
import fr.sytabex.app_elles.R
import fr.sytabex.app_elles.databinding.AlertReceiverBinding
import fr.sytabex.sectors.ui.SectorViewModel
import kotlinx.coroutines.launch
import location.api.LocationSink
import java.text.DateFormat
import javax.inject.Inject

@AndroidEntryPoint
class AlertReceiverActivity : AlertBaseActivity(), AlertQualificationDialogFragment.AlertQualificationListener {

    @Inject
    lateinit var analyticsService: AnalyticsEvents

    @Inject
    lateinit var settingsStore: LocationSink

    @Inject
    lateinit var locationTracker: AlertHelper

    @Inject
    lateinit var notificationService: MessageEventListener

    @Inject
    lateinit var coroutinesDispatcherProvider: CoroutinesDispatcherProvider

    @Inject
    lateinit var alertReceiverViewModelFactory: AlertReceiverViewModel.Factory

    /**
     * Created lazily with the alert id, using 0 when the id is absent; in that case onCreate
     * finishes the activity before touching the view model.
     */
    val viewModel: AlertReceiverViewModel by viewModels {
        ViewModelFactoryAdapter(alertReceiverViewModelFactory, alertId ?: 0)
    }
    val sectorViewModel: SectorViewModel by viewModels()

    /**
     * Set by AlertReceiverMenuProvider.onPrepareMenu and null until then; while it is null,
     * updateMenuItems does nothing.
     */
    var currentMenu: Menu? = null

    var pendingText: String? = null
    var pendingType: String? = null
    var pendingActive: Boolean? = null

    val binding by lazy {
        AlertReceiverBinding.inflate(layoutInflater)
    }

    /**
     * Uses a long date style and a short time style in the default locale.
     */
    val dateFormat = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT)
    /**
     * Null only when the intent carries no extras; when extras exist but lack the key,
     * Bundle.getLong returns 0.
     */
    private val alertId: Long? by lazy {
        intent.extras?.getLong("fr.sytabex.app_elles.ui.alert.monitor.EXTRA_ALERT_ID")
    }

    fun showUnknownAddress() {
        val text = getString(R.string.address_component_unknown)
        binding.addressPanel.addressText.text = text
    }

    fun showAddress(addresses: List<Address>) {
        // Shows only the first address and its first line; an empty list falls back to the
        // unknown-address text.
        if (addresses.size >= 1) {
            val address = addresses[0]
            val addressLine = address.getAddressLine(0)
            binding.addressPanel.addressText.text = addressLine
        } else {
            showUnknownAddress()
        }
    }

    override fun onQualificationSelected(alertType: AlertType) {
        viewModel.alertService.playTrack(viewModel.alertId, alertType)
        analyticsService.trackAlertQualified(Destination.ALERT_RECEIVER, alertType)
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val id = alertId
        // Called before the null check, so it also receives a null id.
        notificationService.onStartTimeChanged(id)

        if (id == null) {
            finish()
            return
        } else {
            setContentView(binding.root)
            binding.addressPanel.icon.visibility = View.GONE
            setSupportActionBar(binding.toolbar)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)

            // The menu provider is removed again when this activity is destroyed.
            addMenuProvider(AlertReceiverMenuProvider(this), this)
            // Added only on first creation, because after recreation the fragment manager restores
            // the fragment and adding it again would stack a duplicate.
            if (savedInstanceState == null) {
                val fragment = AlertReceiverFragment.newInstance(id)
                supportFragmentManager.beginTransaction()
                    .add(binding.container.id, fragment, null)
                    .commit()
            }

            binding.pttBar.apply {
                ptt.setOnClickListener(TaggedClickListener(1, this@AlertReceiverActivity))
                playback.setOnClickListener(SwitchClickListener(0, this@AlertReceiverActivity))
            }

            // Each of these coroutines runs in lifecycleScope and is cancelled when the activity
            // is destroyed.
            lifecycleScope.launch {
                setupView()
            }

            lifecycleScope.launch {
                SetupViewLifecycleCoroutine(this@AlertReceiverActivity).setup()
            }

            lifecycleScope.launch {
                GeocodeLifecycleCoroutine(this@AlertReceiverActivity).setup()
            }

            lifecycleScope.launch {
                // Applies each new set of available actions to the menu, once the menu has been
                // prepared.
                viewModel.actions.collect {
                    updateMenuItems(this@AlertReceiverActivity, it)
                }
            }

            lifecycleScope.launch {
                SetupViewCollector(this@AlertReceiverActivity).observe()
            }

            lifecycleScope.launch {
                SectorLifecycleCoroutine(this@AlertReceiverActivity).setup()
            }

            binding.addressPanel.fab.setOnClickListener(ActionClickListener(0, this))
        }
    }

    override fun onResume() {
        super.onResume()
        // Recorded on every resume, not only on first creation.
        analyticsService.trackScreenView("AlertReceiverActivity", Destination.ALERT_RECEIVER)
    }

    companion object {
        /**
         * Called by both the actions collector and the menu provider; it does nothing before a
         * menu exists, and the safe calls skip items absent from the menu.
         */
        fun updateMenuItems(
            activity: AlertReceiverActivity,
            state: AlertReceiverViewModel.AvailableAlertDataManagementActions
        ) {
            activity.currentMenu?.apply {
                findItem(R.id.action_delete)?.isVisible = state.canDelete
                findItem(R.id.action_download)?.isVisible = state.canDownload
            }
        }
    }
}
