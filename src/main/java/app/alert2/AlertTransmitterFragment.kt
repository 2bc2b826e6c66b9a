/*
 * Runs the screen shown while an alert is being sent: pulsing circles, a rotating zone, up to
 * three contact photos with connection indicators, a status panel for the alert's qualification,
 * and the device's street address. The view model's alertState flow drives the status panel and
 * the indicators, which are matched to contacts by id through connectionViewsById. Location
 * updates run only between onStart and onStop, and only with location permission. Each fix goes
 * through Geocoder, then to showAddress or showUnknownAddress, which pass the result to
 * coroutines. The alert stops through the exit dialog listener or the qualification dialog
 * callbacks.
 */
package app.alert2

import alertui.ActionClickListener
import alertui.SwitchClickListener
import analytics.AnalyticsEvents
import android.animation.Animator
import android.content.ContextWrapper
import android.location.Address
import android.location.Geocoder
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import app.alert3.AlertType
import app.listeners.PasswordToggleListener
import app.navigation2.Destination
import avatar.NameAvatar
import clicks.SharedClickListener
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.veldalia.sdkgui.alertreceiver.other.ControlClickListener
import com.veldalia.sdkgui.alertreceiver.ptt.TaggedClickListener
import dagger.hilt.android.AndroidEntryPoint
import databinding.FragmentAlertTransmitterBinding
import fr.sytabex.app_elles.R
import fr.sytabex.app_elles.ui.alert.transmitter.AlertTransmitterViewModel
import fr.sytabex.appelles.core.model.users.Angel
import java.io.IOException
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import location.api.LocationSink
import app.logging.Logging
import permissions.PermissionsService

/**
 * Acts as its own Animator listener, with every callback empty, and as the listener of the
 * end-of-alert qualification dialog.
 */
@AndroidEntryPoint
class AlertTransmitterFragment : BaseTransmitterFragment(), Animator.AnimatorListener,
    AlertEndedQualificationDialogFragment.AlertEndedQualificationDialogFragmentListener {
    companion object {
        /**
         * Position in userLabels of the contact shown in the first photo slot.
         */
        const val INDEX_DEFAULT = 0
    }

    val viewModel: AlertTransmitterViewModel by viewModels()

    @Inject
    lateinit var analyticsService: AnalyticsEvents

    @Inject
    lateinit var emergencyDeafService: LocationSink

    /**
     * Set in onCreateView and cleared in onDestroyView; updateStatusViews dereferences it with !!,
     * so it must only run while the view exists.
     */
    var binding: FragmentAlertTransmitterBinding? = null
    private lateinit var rlCircle1: RelativeLayout
    private lateinit var rlCircle2: RelativeLayout
    private lateinit var rlCircle3: RelativeLayout
    private lateinit var rlCircle4: RelativeLayout
    private lateinit var ivContact1: AppCompatImageView
    private lateinit var ivContact2: AppCompatImageView
    private lateinit var ivContact3: AppCompatImageView
    private lateinit var rlZoneTournante: RelativeLayout
    private lateinit var emergencyDeafButton: ImageView
    /**
     * Maps a contact id to its connection indicator, with at most three entries, all filled in
     * onCreateView; responders whose id is not a key are skipped by the ?. lookup.
     */
    private val connectionViewsById = mutableMapOf<Int?, View>()

    private val locationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult) {
            // Every location in a batched result is geocoded on its own, so a result with three
            // fixes triggers three lookups and three address updates.
            locationResult.locations.forEach {
                Logging.debug("Location: " + it.latitude + ", " + it.longitude)

                val latitude = it.latitude
                val longitude = it.longitude
                // One result is enough, because showAddress only reads the first address.
                val maxResults = 1
                try {
                    val geocoder = Geocoder(requireContext(), Locale.getDefault())
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        // Android 13+ delivers the addresses asynchronously to the listener
                        geocoder.getFromLocation(latitude, longitude, maxResults) { addresses ->
                            activity?.runOnUiThread { showAddress(addresses) }
                        }
                    } else {
                        // Blocking lookup on pre-13 versions, run off the main thread (updates
                        // arrive on the main looper); the address is shown back on it.
                        lifecycleScope.launch {
                            // The try expression turns a failed lookup or rejected coordinates
                            // into null, which then shows the unknown-address state instead of
                            // crashing the coroutine.
                            val addresses = try {
                                withContext(Dispatchers.IO) { geocoder.getFromLocation(latitude, longitude, maxResults) }
                            } catch (ex: IOException) {
                                Logging.error(ex)
                                null
                            } catch (ex: IllegalArgumentException) {
                                Logging.error(ex)
                                null
                            }
                            if (addresses != null) {
                                showAddress(addresses)
                            } else {
                                showUnknownAddress()
                            }
                        }
                    }
                } catch (ex: IllegalArgumentException) {
                    Logging.error(ex)
                    showUnknownAddress()
                } catch (ex: IOException) {
                    Logging.error(ex)
                    showUnknownAddress()
                }
            }
        }
    }

    /**
     * Asks for a fix about every 30 s, accepts one as often as every 5 s when available, and uses
     * balanced power accuracy; no update comes until the device moves at least 10 m.
     */
    private val locationRequest = LocationRequest().apply {
        setInterval(30000L)
        setFastestInterval(5000L)
        setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
        setSmallestDisplacement(10f)
    }

    /**
     * Created only in onStart when permission is granted; onStop checks isInitialized before using
     * it.
     */
    private lateinit var locationClient: FusedLocationProviderClient

    @Inject
    lateinit var permissionsService: PermissionsService

    /**
     * Stops the alert without recording a qualification.
     */
    override fun onConfirmed() {
        viewModel.alertService.stopAlert()
    }

    /**
     * The chosen type is recorded, tracked and shown before stopAlert runs.
     */
    override fun onQualificationSelected(qualification: AlertType) {
        updateAlertType(qualification)
        viewModel.alertService.stopAlert()
    }

    override fun onAnimationCancel(animator: Animator) {}

    override fun onAnimationEnd(animator: Animator) {}

    override fun onAnimationRepeat(animator: Animator) {}

    override fun onAnimationStart(animator: Animator) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Passing the fragment as lifecycle owner ties the callback to it; back presses open the
        // exit dialog instead of leaving the screen.
        requireActivity().onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                showExitDialog()
            }
        })

        // Collection pauses while the fragment is below STARTED, which is after onCreateView, so
        // binding is set when updateStatusViews runs. Each emitted state redraws the status panel
        // and the indicators.
        lifecycleScope.launchWhenStarted {
            viewModel.alertState.collect {
                val qualification = it.qualification
                updateStatusViews(qualification)
                // An indicator is VISIBLE when its responder is present, otherwise GONE, so it
                // takes no layout space.
                it.responders.forEach { keyword ->
                    connectionViewsById[keyword.veldaLiaId]?.visibility =
                        if (keyword.isPresent) View.VISIBLE else View.GONE
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)

        val binding = FragmentAlertTransmitterBinding.inflate(inflater, container, false)
        this.binding = binding
        rlCircle1 = binding.alertCircle1
        rlCircle2 = binding.alertCircle2
        rlCircle3 = binding.alertCircle3
        rlCircle4 = binding.alertCircle4
        ivContact1 = binding.alertContactPhoto1
        ivContact2 = binding.alertContactPhoto2
        ivContact3 = binding.alertContactPhoto3

        emergencyDeafButton = binding.contactStatus.imageviewFragmentAlertCallIconEmergencyDeaf
        emergencyDeafButton.setOnClickListener(ControlClickListener(2, this))

        rlZoneTournante = binding.alertZoneTournante

        binding.alertEndButton.setOnClickListener(SharedClickListener(2, this))

        binding.contactStatus.callIcon.setOnClickListener(
            SectorShareClickListener(this)
        )

        binding.buttonPanel.passwordToggleButton.setOnClickListener(
            PasswordToggleListener(1, this)
        )

        binding.buttonPanel.pttButton.setOnClickListener(
            TaggedClickListener(2, this)
        )
        binding.buttonPanel.switchButton.setOnClickListener(
            SwitchClickListener(1, this)
        )
        binding.buttonPanel.actionButton.setOnClickListener(
            ActionClickListener(1, this)
        )

        // Reads the contact list once; later emissions of userLabelFlow do not rebind the photos
        // or the indicator map.
        val userLabels = viewModel.userLabelFlow.value

        // Each slot is filled only if the list is long enough. With two contacts, slots 1 and 2
        // load photos and map indicators, while slot 3 gets neither.
        if (userLabels.isNotEmpty()) {
            val angel = userLabels[INDEX_DEFAULT]
            loadContactPhoto(angel, binding.relativelayoutContact1, ivContact1)
            val angelId = angel.veldaliaId
            connectionViewsById[angelId] = binding.viewConnectionStatus1
        }

        if (userLabels.size >= 2) {
            val angel = userLabels[1]
            loadContactPhoto(angel, binding.relativelayoutContact2, ivContact2)
            val angelId = angel.veldaliaId
            connectionViewsById[angelId] = binding.viewConnectionStatus2
        }

        if (userLabels.size >= 3) {
            val angel = userLabels[2]
            loadContactPhoto(angel, binding.relativelayoutContact3, ivContact3)
            val angelId = angel.veldaliaId
            connectionViewsById[angelId] = binding.viewConnectionStatus3
        }

        // Sets the starting scale of the four rings, growing from 2.7 to 5.5 so they nest outward
        // before their animations start.
        rlCircle1.scaleX = 2.7f
        rlCircle1.scaleY = 2.7f

        rlCircle2.scaleX = 3.6f
        rlCircle2.scaleY = 3.6f

        rlCircle3.scaleX = 4.6f
        rlCircle3.scaleY = 4.6f

        rlCircle4.scaleX = 5.5f
        rlCircle4.scaleY = 5.5f

        val circle1Animation = AnimationUtils.loadAnimation(context, R.anim.scale_animation_1)
        val circle2Animation = AnimationUtils.loadAnimation(context, R.anim.scale_animation_2)
        val circle3Animation = AnimationUtils.loadAnimation(context, R.anim.scale_animation_3)
        val circle4Animation = AnimationUtils.loadAnimation(context, R.anim.scale_animation_4)

        rlCircle1.startAnimation(circle1Animation)

        rlCircle2.startAnimation(circle2Animation)

        rlCircle3.startAnimation(circle3Animation)

        rlCircle4.startAnimation(circle4Animation)

        // The rotating zone animates on its own, separately from the rings.
        val zoneTournanteAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate_zone_tournante)
        rlZoneTournante.startAnimation(zoneTournanteAnimation)

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    /**
     * Shows the deaf emergency button only when the sector's number is non-null and non-empty.
     * This runs after onViewCreated, whose check is only for non-null, so this rule decides what
     * is shown.
     */
    override fun onResume() {
        super.onResume()
        emergencyDeafButton.visibility =
            if (viewModel.sectors.value?.emergencyNumberDeaf?.isNotEmpty() == true) View.VISIBLE else View.GONE
    }

    override fun onStart() {
        super.onStart()
        if (permissionsService.hasLocationPermission()) {
            locationClient = LocationServices.getFusedLocationProviderClient(requireActivity())
            // Updates arrive on the main looper, so the callback body runs on the main thread.
            locationClient.requestLocationUpdates(
                locationRequest, locationCallback, Looper.getMainLooper()
            )
        }
    }

    override fun onStop() {
        super.onStop()
        // The client only exists when location updates were started in onStart
        if (::locationClient.isInitialized) {
            locationClient.removeLocationUpdates(locationCallback)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // If sectors has no value yet, the button keeps its layout default until onResume sets it.
        viewModel.sectors.value?.let {
            emergencyDeafButton.visibility =
                if (it.emergencyNumberDeaf != null) View.VISIBLE else View.GONE
        }
    }

    /**
     * Loads a photo URL with a circle crop when one exists; otherwise draws a name monogram with
     * disk caching turned off. If building the monogram throws, for example when the context is
     * not a ContextWrapper, an empty circular drawable request is used instead. With a null
     * context nothing happens, and the slot stays hidden or unchanged.
     */
    private fun loadContactPhoto(
        angel: Angel,
        contactLayout: RelativeLayout,
        alertContactPhoto: AppCompatImageView,
    ) {

        val animation = AnimationUtils.loadAnimation(context, R.anim.alpha_animation)

        val url: String? = angel.photo?.contentUrl

        context?.let {
            if (url != null) {
                Glide.with(it).load(url).apply(
                    RequestOptions.circleCropTransform()
                ).into(alertContactPhoto)
            } else {
                try {
                    val monogram = NameAvatar(it as ContextWrapper, angel.displayName)
                    Glide.with(it).load(monogram).apply(
                        RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE)
                    ).apply(
                        RequestOptions.circleCropTransform()
                    ).into(alertContactPhoto)
                } catch (e: Exception) {
                    Glide.with(it).asDrawable().apply(
                        RequestOptions.circleCropTransform()
                    ).into(alertContactPhoto)
                }
            }
            // The slot fades in with the alpha animation and becomes visible whichever image
            // branch ran.
            contactLayout.animation = animation
            contactLayout.visibility = View.VISIBLE
        }
    }

    /**
     * The dialog cannot be dismissed by tapping outside or pressing back. The positive button is
     * handled by AlertEndedDialogClickListener, and the negative button only closes the dialog.
     */
    fun showExitDialog() {
        context?.let {
            val builder = AlertDialog.Builder(it, R.style.AppTheme_PopupOverlay)
            builder.setTitle(R.string.dialog_title)
            builder.setMessage(R.string.dialog_message)
            builder.setCancelable(false)
            builder.setPositiveButton(
                R.string.dialog_validate, AlertEndedDialogClickListener(this)
            )
            builder.setNegativeButton(R.string.dialog_cancel, null)
            builder.create().show()
        }
    }

    /**
     * Uses the first line of the first result. An empty list falls back to the unknown-address
     * state, and the line is handed to GeocodeSuccessCoroutine once the fragment is started.
     */
    private fun showAddress(addresses: MutableList<Address>) {
        if (addresses.size >= 1) {
            val address = addresses[0].getAddressLine(0)
            lifecycleScope.launchWhenStarted {
                GeocodeSuccessCoroutine(this@AlertTransmitterFragment, address).invokeSuspend()
            }
        } else {
            showUnknownAddress()
        }
    }

    /**
     * Sets the type on the alert service, records it in analytics, and then refreshes the status
     * panel.
     */
    fun updateAlertType(alertType: AlertType) {
        viewModel.alertService.setTrack(alertType)
        analyticsService.trackAlertQualified(Destination.ALERT_TRANSMITTER, alertType)
        updateStatusViews(alertType)
    }

    /**
     * Shows the icon and label pair for the matching type and hides the other three pairs; a null
     * or any other type hides all four. INVISIBLE keeps their layout space, so the panel does not
     * shift.
     */
    private fun updateStatusViews(alertType: AlertType?) {
        binding!!.apply {
            buttonPanel.urgencyIcon.visibility =
                if (alertType == AlertType.URGENCY) View.VISIBLE else View.INVISIBLE
            buttonPanel.urgencyLabel.visibility =
                if (alertType == AlertType.URGENCY) View.VISIBLE else View.INVISIBLE

            buttonPanel.preventionIcon.visibility =
                if (alertType == AlertType.PREVENTION) View.VISIBLE else View.INVISIBLE
            buttonPanel.preventionLabel.visibility =
                if (alertType == AlertType.PREVENTION) View.VISIBLE else View.INVISIBLE

            buttonPanel.testIcon.visibility =
                if (alertType == AlertType.TEST) View.VISIBLE else View.INVISIBLE
            buttonPanel.testLabel.visibility =
                if (alertType == AlertType.TEST) View.VISIBLE else View.INVISIBLE

            buttonPanel.errorIcon.visibility =
                if (alertType == AlertType.ERROR) View.VISIBLE else View.INVISIBLE
            buttonPanel.errorLabel.visibility =
                if (alertType == AlertType.ERROR) View.VISIBLE else View.INVISIBLE
        }
    }

    /**
     * Waits until the fragment is started before running GeocodeErrorCoroutine.
     */
    private fun showUnknownAddress() {
        lifecycleScope.launchWhenStarted {
            GeocodeErrorCoroutine(this@AlertTransmitterFragment).invokeSuspend()
        }
    }
}
