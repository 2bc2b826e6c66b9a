/*
 * Lets the signed-in user edit the display name, email and optional password, change or remove the
 * avatar, resend the confirmation email, log out or delete the account. Account data arrives
 * through viewModel.user, whose observer fills the fields with the text watchers detached. After
 * that, each user edit revalidates its field, sets dirty, and shows the save action only when all
 * three validity flags are true. A camera photo is written to a FileProvider file whose path
 * survives recreation, and a gallery pick is copied to the cache; both are shrunk on resizeScope
 * off the main thread and then passed to the view model. Saving, logout, account removal and
 * avatar removal each show progress and finish through success or error callbacks.
 */
package fr.sytabex.app_elles.ui.settings.account

import analytics.AnalyticsService
import analytics.AnalyticsSource
import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.ThumbnailUtils
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.annotation.StringRes
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.exifinterface.media.ExifInterface
import androidx.lifecycle.Observer
import avatar.InitialsAvatar
import app.sync.ui.BaseActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import databinding.ActivityAccountBinding
import di.DaggerActivityComponent
import dialogs.NetworkDialogsService
import dispatchers.CoroutineDispatcherProvider
import extensions.hideKeyboard
import extensions.showStyled
import fr.sytabex.app_elles.R
import fr.sytabex.app_elles.core.android.AppEllesApplication
import fr.sytabex.app_elles.domain.errors.AppEllesDomainErrors
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import modules.AccountActivityModule
import modules.AccountModule
import modules.ActivityModule
import modules.ApplicationModule
import timber.log.Timber
import utils.grantUriPermissions
import utils.rotate
import validation.DisplayNameValidator
import validation.EmailValidator
import validation.PasswordValidator
import viewmodels.AccountViewModel

class AccountActivity : BaseActivity() {

    companion object {
        /**
         * Sends no extras, so the screen has to load everything it shows from the injected view
         * model.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, AccountActivity::class.java))
        }

        /**
         * The two permission codes route onRequestPermissionsResult and the two capture codes
         * route onActivityResult, so all four values must stay distinct.
         */
        private const val REQUEST_CAMERA_PERMISSION = 110
        private const val REQUEST_GALLERY_PERMISSION = 120
        private const val REQUEST_CAMERA_CAPTURE_IMAGE = 111
        private const val REQUEST_GALLERY_CAPTURE_IMAGE = 121
        /**
         * Used as the createTempFile prefix for camera photos, which are written to the app's
         * external pictures directory.
         */
        private const val CAMERA_FILE_PREFIX = "app_elles_avatar"
        private const val KEY_CAMERA_FILE_PATH = "camera_file_path"
    }

    /**
     * Filled by the component built in onCreate. Reading this or the other injected fields before
     * inject(this) throws UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var viewModel: AccountViewModel

    @Inject
    lateinit var analyticsService: AnalyticsService

    @Inject
    lateinit var dispatcher: CoroutineDispatcherProvider

    @Inject
    lateinit var networkDialogsService: NetworkDialogsService

    /**
     * Lazy, so the layout is inflated on first access in onCreate rather than at construction,
     * before the activity has a usable layoutInflater.
     */
    private val binding: ActivityAccountBinding by lazy { ActivityAccountBinding.inflate(layoutInflater) }

    /**
     * Uri of an avatar picked here but not yet saved: the FileProvider uri for a camera photo, or
     * the content uri for a gallery pick. loadAvatar falls back to it when called with null, and a
     * successful save clears it.
     */
    private var avatarUri: Uri? = null
    /**
     * Null until onCreateOptionsMenu runs. Until then, the safe calls skip visibility updates and
     * the item keeps the visibility given by the menu resource.
     */
    private var saveMenuItem: MenuItem? = null
    /**
     * These watchers must be assigned in onCreate before the user observer calls
     * removeTextWatchers, which is why they are created above the observe call.
     */
    private lateinit var displaynameTextWatcher: TextWatcher
    private lateinit var emailTextWatcher: TextWatcher
    private lateinit var passwordTextWatcher: TextWatcher
    /**
     * Set by any watched edit or new avatar, so the up button asks before discarding. It is
     * cleared only when a save succeeds.
     */
    private var dirty = false
    /**
     * Maintained by the validate functions; the save item is visible only when all three flags are
     * true.
     */
    private var displayNameValid = false
    private var emailValid = false
    private var passwordValid = true // password is not mandatory in this screen
    /**
     * Path of the temp file the camera writes into. It is kept in the saved state so a result
     * delivered after recreation still finds the file.
     */
    private var cameraFilePath: String? = null
    /**
     * The SupervisorJob keeps one failed resize from cancelling the scope for later picks. The
     * scope has no dispatcher of its own, so every launch passes one. It is cancelled in
     * onDestroy.
     */
    private val resizeScope = CoroutineScope(SupervisorJob())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restored before anything else, so a camera result arriving after the activity was
        // recreated can still be mapped to its file.
        cameraFilePath = savedInstanceState?.getString(KEY_CAMERA_FILE_PATH)

        // Injection has to finish before the view model, analytics or dispatcher are touched
        // further down.
        DaggerActivityComponent.builder()
                .appComponent(AppEllesApplication.component(this))
                .applicationModule(ApplicationModule(applicationContext as AppEllesApplication))
                .activityModule(ActivityModule(this))
                .accountModule(AccountModule())
                .accountActivityModule(AccountActivityModule(this))
                .build()
                .inject(this)

        setContentView(binding.root)

        setSupportActionBar(findViewById<Toolbar>(R.id.fragment_my_account_toolbar))
        this.supportActionBar?.setDisplayHomeAsUpEnabled(true)

        binding.avatarImage.setOnClickListener {
            expandAvatarSheet()
        }

        // The sheet starts collapsed, and the overlay stays hidden until the sheet moves.
        BottomSheetBehavior.from(binding.includeMyAccountAvatarBottomSheet.myAccountAvatarBottomSheet).state = BottomSheetBehavior.STATE_COLLAPSED

        // The overlay's alpha follows the slide offset; for example, a sheet halfway open gives an
        // overlay alpha of 0.5. Once collapsed, the overlay is hidden again so it stops catching
        // taps.
        BottomSheetBehavior.from(binding.includeMyAccountAvatarBottomSheet.myAccountAvatarBottomSheet).addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    binding.avatarSheetOverlay.setVisibility(View.GONE)
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                binding.avatarSheetOverlay.setVisibility(View.VISIBLE)
                binding.avatarSheetOverlay.setAlpha(slideOffset)
            }
        })

        // Tapping the dimmed overlay closes the sheet, just as the remove action below does.
        binding.avatarSheetOverlay.setOnClickListener {
            BottomSheetBehavior.from(binding.includeMyAccountAvatarBottomSheet.myAccountAvatarBottomSheet).state = BottomSheetBehavior.STATE_COLLAPSED
        }

        binding.includeMyAccountAvatarBottomSheet.takePhotoButton.setOnClickListener { requestCameraPermission() }
        binding.includeMyAccountAvatarBottomSheet.galleryButton.setOnClickListener { requestGalleryPermission() }
        // Collapses the sheet, then shows progress until either callback hides it. Only the
        // success path logs the analytics event.
        binding.includeMyAccountAvatarBottomSheet.removeAvatarButton.setOnClickListener {
            BottomSheetBehavior.from(binding.includeMyAccountAvatarBottomSheet.myAccountAvatarBottomSheet).state = BottomSheetBehavior.STATE_COLLAPSED
            showProgress(true)
            viewModel.removeAvatar(
                    successCallback = { showProgress(false); analyticsService.logAvatarRemoved() },
                    errorCallback = { showProgress(false); handleError(it) })
        }

        displaynameTextWatcher = object : TextWatcher {
            override fun afterTextChanged(source: Editable?) {
                // noop
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // noop
            }

            // Runs only for user edits, because the watcher is detached while the observer fills
            // the field. A null sequence leaves the flag and the error unchanged.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                s?.let {
                    displayNameValid = validateDisplayName(s)
                    // A valid value puts an empty string in place of the error message.
                    binding.displayNameInputLayout.error = if (!displayNameValid) getString(R.string.error_invalid_nickname) else ""
                    updateSaveMenuItem()
                }
            }
        }
        // Same pattern as the display-name watcher, applied to the email field and flag.
        emailTextWatcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // noop
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // noop
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                s?.let {
                    emailValid = validateEmail(s)
                    binding.emailInputLayout.error = if (!emailValid) getString(R.string.error_invalid_email_address) else ""
                    updateSaveMenuItem()
                }
            }
        }
        // Same pattern for the password. An empty password counts as valid because
        // validatePassword skips the validator for it.
        passwordTextWatcher = object : TextWatcher {
            override fun afterTextChanged(source: Editable?) {
                // noop
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // noop
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                s?.let {
                    passwordValid = validatePassword(s)
                    binding.passwordInputLayout.error = if (!passwordValid) getString(R.string.error_invalid_password) else ""
                    updateSaveMenuItem()
                }
            }
        }

        // The dots appear only while the field has focus, so an empty, unfocused password field
        // shows no placeholder.
        binding.passwordEditText.setOnFocusChangeListener { _, hasFocus ->
            binding.passwordEditText.hint = if (hasFocus) "●●●●●●●●●●" else ""
        }

        binding.logoutButton.setOnClickListener { showLogoutDialog() }
        binding.removeAccountButton.setOnClickListener { showRemoveAccountDialog() }

        viewModel.user.observe(this, Observer { user ->
            // Detach the text watchers while the fields are filled from the loaded account,
            // then attach them again.
            removeTextWatchers()
            // Runs before the name is set, but the initials fallback reads viewModel.user.value,
            // which already holds this user.
            loadAvatar(user.avatarUrl)
            binding.displayNameEditText.setText(user.displayName)
            // Flags are recomputed directly here, because the watchers are detached and would not
            // run. As a result, dirty stays false and the save item is left untouched.
            displayNameValid = validateDisplayName(binding.displayNameEditText.text)
            binding.emailEditText.setText(user.email)
            emailValid = validateEmail(binding.emailEditText.text)
            // Only a confirmation explicitly marked pending shows the red, tappable status. A null
            // confirmation counts as confirmed.
            if (user.confirmation?.isPending == true) {
                binding.validationStatusText.setText(R.string.settings_account_validation_status_unconfirmed)
                binding.validationStatusText.setTextColor(ContextCompat.getColor(this, R.color.colorRed))
                binding.validationStatusText.setOnClickListener { showUnconfirmedDialog() }
            } else {
                binding.validationStatusText.setText(R.string.settings_account_validation_status_confirmed)
                binding.validationStatusText.setTextColor(ContextCompat.getColor(this, R.color.app_green))
                // Clearing the listener stops a previously pending state from still opening the
                // resend dialog.
                binding.validationStatusText.setOnClickListener(null)
            }
            binding.passwordEditText.setText(user.password)
            // A null or empty password counts as valid without calling the validator. For example,
            // "" gives true, while a non-empty value uses PasswordValidator's result.
            passwordValid = user.password?.let { password -> if (password.isEmpty()) true else validatePassword(password) } ?: true
            addTextWatchers()
        })
        // Only a true value shows the snackbar; false is ignored.
        viewModel.emailChange.observe(this, Observer { emailChanged ->
            if (emailChanged) {
                showSnackbar(R.string.confirmation_email_sent_after_email_update_message)
            }
        })
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        menuInflater.inflate(R.menu.menu_activity_my_account, menu)
        // The item is kept so that watcher and save callbacks can toggle its visibility later.
        saveMenuItem = menu.findItem(R.id.action_save)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem) = when (item.itemId) {
        android.R.id.home -> {
            // With no edits, the screen closes at once. Otherwise the unsaved-changes dialog
            // decides.
            if (dirty) showUnsavedChangesDialog() else finish()
            true
        }
        R.id.action_save -> {
            hideKeyboard()
            showSaveDialog()
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // Any result other than RESULT_OK, such as a cancel, changes nothing and leaves the sheet
        // as it was.
        if (resultCode == Activity.RESULT_OK) {
            BottomSheetBehavior.from(binding.includeMyAccountAvatarBottomSheet.myAccountAvatarBottomSheet).state = BottomSheetBehavior.STATE_COLLAPSED

            when (requestCode) {
                // The camera result uses the stored path, because with EXTRA_OUTPUT the photo is
                // written to that file rather than returned in the intent. A null path is skipped.
                REQUEST_CAMERA_CAPTURE_IMAGE -> cameraFilePath?.also{ handleCameraResult(it) }
                // A gallery result without a data uri is ignored.
                REQUEST_GALLERY_CAPTURE_IMAGE -> intent?.data?.also { handleGallerySelection(it) }
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Any result that is not PERMISSION_GRANTED blocks the action, so the camera needs both
        // permissions granted. An empty grantResults array means the request was interrupted and
        // opens nothing.
        val denied = grantResults.filter { it != PackageManager.PERMISSION_GRANTED }
        if (grantResults.isNotEmpty() && denied.isEmpty()) {
            when (requestCode) {
                REQUEST_CAMERA_PERMISSION -> openCameraIntent()
                REQUEST_GALLERY_PERMISSION -> openGalleryIntent()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Also runs on returning from the camera, the gallery or a permission dialog, so each
        // return logs another screen view.
        analyticsService.logScreenView(javaClass.simpleName, AnalyticsSource.Account)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(KEY_CAMERA_FILE_PATH, cameraFilePath)
    }

    override fun onDestroy() {
        // Cancelled before super, so a resize still in flight cannot switch back to the main
        // thread and touch this destroyed activity's views.
        resizeScope.cancel()
        super.onDestroy()
    }

    private fun updateSaveMenuItem() {
        // Sets dirty even when a field is invalid. For example, a valid name with an invalid email
        // marks the screen dirty but hides the save item.
        dirty = true
        saveMenuItem?.apply { isVisible = displayNameValid && emailValid && passwordValid }
    }

    private fun requestCameraPermission() {
        // The camera path needs both CAMERA and WRITE_EXTERNAL_STORAGE. Only when both are already
        // granted does the camera open directly.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED
        ) {
            // With no rationale due for either permission, both are requested at once. If either
            // needs a rationale, the explanation dialog comes first and its OK button requests
            // both.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA) &&
                    !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            ) {
                ActivityCompat.requestPermissions(
                    this, arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE), REQUEST_CAMERA_PERMISSION
                )
            } else {
                showCameraPermissionDialog()
            }
        } else {
            openCameraIntent()
        }
    }

    private fun requestGalleryPermission() {
        // The gallery needs only the storage permission. The rationale check mirrors the camera
        // flow, with its branches swapped.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showGalleryPermissionDialog()
            } else {
                ActivityCompat.requestPermissions(
                    this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), REQUEST_GALLERY_PERMISSION
                )
            }
        } else {
            openGalleryIntent()
        }
    }

    private fun showSnackbar(@StringRes resId: Int) {
        Snackbar.make(binding.contentLayout, resId, Snackbar.LENGTH_LONG).also {
            it.showStyled()
        }
    }

    /**
     * Picks the image source in priority order: the given uri, the unsaved avatarUri, initials
     * from the display name, then the placeholder. For example, after a gallery pick,
     * loadAvatar(null) shows the picked content uri.
     */
    private fun loadAvatar(uri: String?) {
        val currentAvatarUri = avatarUri
        val initText: String? = viewModel.user.value?.displayName

        Glide.with(this)
                .run {
                    when {
                        uri != null -> load(uri)
                        currentAvatarUri != null -> load(currentAvatarUri)
                        initText != null -> load(InitialsAvatar(this@AccountActivity, initText))
                        else -> load(R.drawable.vd_placeholder_avatar)
                    }
                }
                .apply(RequestOptions.v0())
                .into(binding.avatarImage)

        // The remove button is shown only for an avatar uri passed in. A local preview loaded with
        // null therefore hides it.
        binding.includeMyAccountAvatarBottomSheet.removeAvatarButton.visibility = if (uri != null) View.VISIBLE else View.GONE
    }

    private fun showCameraPermissionDialog() {
        // Not cancelable, so the only way out is OK, which repeats the same two-permission
        // request.
        val builder = MaterialAlertDialogBuilder(this)
        builder.setTitle(getString(R.string.missing_permissions_title))
                .setMessage(getString(R.string.camera_permission_explanation_message))
                .setPositiveButton(getString(android.R.string.ok)) { _, _ ->
                    ActivityCompat.requestPermissions(
                        this,
                        arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        REQUEST_CAMERA_PERMISSION
                    )
                }
                .setCancelable(false)
                .create().show()
    }

    private fun showGalleryPermissionDialog() {
        // Same flow as the camera dialog, but it asks for the storage permission only.
        val builder = MaterialAlertDialogBuilder(this)
        builder.setTitle(getString(R.string.missing_permissions_title))
                .setMessage(getString(R.string.gallery_permission_explanation_message))
                .setPositiveButton(getString(android.R.string.ok)) { _, _ ->
                    ActivityCompat.requestPermissions(
                        this,
                        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        REQUEST_GALLERY_PERMISSION
                    )
                }
                .setCancelable(false)
                .create().show()
    }

    private fun openGalleryIntent() {
        // CATEGORY_OPENABLE limits the results to content that can be opened as a stream, which
        // handleGallerySelection relies on for openInputStream.
        val intent = Intent(
            Intent.ACTION_GET_CONTENT
        ).addCategory(Intent.CATEGORY_OPENABLE).setType("image/*")

        startActivityForResult(
            Intent.createChooser(intent, getString(R.string.app_name)),
            REQUEST_GALLERY_CAPTURE_IMAGE
        )
    }

    /**
     * Does nothing if no app handles image capture. The temp file and cameraFilePath are set
     * before launch, so onActivityResult can find the photo afterwards.
     */
    private fun openCameraIntent() {
        var file: File? = null
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        if (null != intent.resolveActivity(packageManager)) {
            // Create the File where the photo should go
            try {
                // A missing external files directory is turned into an IOException. It lands in
                // the catch below, leaves file null, and launches nothing.
                val storageDir: File = getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: throw IOException()
                file = File.createTempFile(CAMERA_FILE_PREFIX, ".jpg", storageDir)
                cameraFilePath = file.path
            } catch (ex: IOException) {
                Timber.e(ex)
            }

            // Continue only if the File was successfully created
            file?.let {
                // The authority string must match a FileProvider declared for this app; otherwise
                // getUriForFile throws.
                FileProvider.getUriForFile(this, "fr.sytabex.app_elles.fileprovider", it)?.also { avatarFileUri ->
                    avatarUri = avatarFileUri
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, avatarFileUri)

                    // Grants the camera app access to the file uri so it can write the photo into
                    // it.
                    grantUriPermissions(intent, avatarFileUri)

                    if (null != getIntent().resolveActivity(packageManager)) {
                        intent.putExtra("android.intent.extras.CAMERA_FACING", 1)
                        startActivityForResult(intent, REQUEST_CAMERA_CAPTURE_IMAGE)
                    }
                } ?: Timber.w("Could not create an avatar file URI")
            }
        }
    }

    private fun expandAvatarSheet() {
        // Opens the avatar actions sheet; the slide callback then fades in the overlay.
        BottomSheetBehavior.from(binding.includeMyAccountAvatarBottomSheet.myAccountAvatarBottomSheet).state = BottomSheetBehavior.STATE_EXPANDED
    }

    private fun showUnconfirmedDialog() {
        val builder = MaterialAlertDialogBuilder(this)
        builder.setTitle(R.string.dialog_account_unconfirmed_title)
                .setMessage(R.string.dialog_account_unconfirmed_message)
                .setNegativeButton(R.string.btn_cancel, null)
                .setPositiveButton(R.string.btn_send) { _, _ ->
                    analyticsService.logConfirmationEmailRequested(AnalyticsSource.Account)
                    showProgress(true)
                    // On success, progress is hidden and a snackbar is shown. Errors go through
                    // handleError, which also hides progress.
                    viewModel.resendConfirmationEmail(
                        successCallback = {
                            showProgress(false)
                            showSnackbar(R.string.confirmation_email_sent_message)
                        },
                        errorCallback = { e -> handleError(e) })
                }
                .create().show()
    }

    private fun showRemoveAccountDialog() {
        hideKeyboard()

        // Uses the destructive-action theme. Unlike the logout and save dialogs, this one can be
        // dismissed by tapping outside.
        val builder = MaterialAlertDialogBuilder(this, R.style.AppElles_AlertDialogMaterialTheme_DestructiveActionConfirmation)
        builder.setTitle(getString(R.string.settings_account_remove_account_confirm_title))
                .setMessage(getString(R.string.settings_account_remove_account_confirm_message))
                .setPositiveButton(getString(R.string.settings_account_removeaccount_button)) { _, _ ->
                    showProgress(true, R.string.dialog_account_deletion_in_progress)
                    // Success only hides progress; anything after removal is left to the view
                    // model.
                    viewModel.removeAccount(
                        successCallback = {
                            showProgress(false)
                        },
                        errorCallback = ::handleError)
                }
                .setNegativeButton(getString(R.string.btn_cancel)) { dialog: DialogInterface, _ ->
                    dialog.dismiss()
                }
                .setCancelable(true)
                .show()
    }

    private fun showUnsavedChangesDialog() {
        hideKeyboard()

        val builder = MaterialAlertDialogBuilder(this, R.style.AppElles_AlertDialogMaterialTheme_DestructiveActionConfirmation)
        builder.setTitle(getString(R.string.alert_pending_modifications_title))
                .setMessage(getString(R.string.alert_pending_modifications_message))
                .setPositiveButton(getString(R.string.alert_pending_modifications_positive_button)) { _, _ ->
                    finish()
                }
                .setNegativeButton(getString(R.string.alert_pending_modifications_negative_button))
                { dialog: DialogInterface, _ ->
                    dialog.dismiss()
                }
                .setCancelable(false)
                .show()
    }

    private fun showLogoutDialog() {
        hideKeyboard()

        val builder = MaterialAlertDialogBuilder(this, R.style.AppElles_AlertDialogMaterialTheme_DestructiveActionConfirmation)
        builder.setTitle(getString(R.string.settings_account_logout_confirm_title))
                .setMessage(getString(R.string.settings_account_logout_confirm_message))
                .setPositiveButton(getString(R.string.settings_account_logout_button))
                { _, _ ->
                    showProgress(true, R.string.account_logout_dialog_message)
                    // Same callback shape as account removal: success hides progress and errors go
                    // to handleError.
                    viewModel.logout(
                        successCallback = {
                            showProgress(false)
                        },
                        errorCallback = ::handleError
                    )
                }
                .setNegativeButton(getString(R.string.btn_cancel))
                { dialog: DialogInterface, _ ->
                    dialog.dismiss()
                }
                .setCancelable(false)
                .show()
    }

    private fun showSaveDialog() {
        hideKeyboard()

        val builder = MaterialAlertDialogBuilder(this)
        builder.setTitle(getString(R.string.settings_account_save_confirm_title))
                .setMessage(getString(R.string.settings_account_save_confirm_message))
                .setPositiveButton(getString(R.string.action_save))
                { _, _ ->
                    showProgress(true, R.string.account_saving_dialog_message)
                    // saveAccount takes no field arguments, so the current text of all three
                    // fields is passed to the view model first.
                    viewModel.setAccountFields(binding.displayNameEditText.text.toString(), binding.emailEditText.text.toString(), binding.passwordEditText.text.toString())
                    // Success resets the local edit state (pending avatar, dirty flag, save item).
                    // Errors do not use handleError; they show a snackbar only, with its own
                    // message for an email already in use.
                    viewModel.saveAccount(
                            successCallback = {
                                showProgress(false)
                                showSnackbar(R.string.settings_account_save_success_message)
                                avatarUri = null
                                dirty = false
                                saveMenuItem?.isVisible = false
                            },
                            errorCallback = {
                                showProgress(false)
                                showSnackbar(
                                    if (it is AppEllesDomainErrors.EmailAlreadyExists) {
                                        R.string.dialog_email_already_used_message
                                    } else {
                                        R.string.settings_account_save_error_message
                                    }
                                )
                            }
                    )
                }
                .setNegativeButton(getString(R.string.btn_cancel))
                { dialog: DialogInterface, _ ->
                    dialog.dismiss()
                }
                .setCancelable(false)
                .show()
    }

    private fun handleCameraResult(path: String) {
        // Marks the screen dirty before the resize starts, so the save item can appear while the
        // photo is still being processed.
        updateSaveMenuItem()

        // Resizes the photo file in place on the IO dispatcher. It then switches to the main
        // dispatcher to hand the view model a file uri and redraw from avatarUri.
        resizeScope.launch(dispatcher.io()) {
            File(path).apply {
                resizeAvatar(this)

                withContext(dispatcher.main()) {
                    viewModel.setAvatar(Uri.fromFile(this@apply).toString())
                    loadAvatar(null)
                }
            }
        }
    }

    private fun handleGallerySelection(uri: Uri) {
        // Copies the picked content into a cache temp file, resizes it there, and records its file
        // uri. Any exception, including a null input stream hitting the !!, leaves path null.
        resizeScope.launch(dispatcher.io()) {
            var path: String? = null
            try {
                File.createTempFile("avatar", "jpeg", cacheDir).apply {
                    val inputStream = contentResolver.openInputStream(uri)
                    inputStream.use { input ->
                        FileOutputStream(this).use { output ->
                            input!!.copyTo(output)
                        }
                    }
                    resizeAvatar(this)
                    path = Uri.fromFile(this).toString()
                }
            } catch (ex: Exception) {
                Timber.e(ex)
            }

            withContext(dispatcher.main()) {
                path?.also {
                    // The preview uses the original content uri, while the view model gets the
                    // resized cache copy.
                    avatarUri = uri
                    updateSaveMenuItem()
                    viewModel.setAvatar(it)
                    loadAvatar(null)
                } ?: showSnackbar(R.string.error_invalid_photo)
            }
        }
    }

    private fun handleError(e: Throwable) {
        // Hides progress itself, so error callbacks that pass straight here still clear the
        // progress indicator.
        showProgress(false)
        Timber.e(e)
        // Both web-service errors share the network dialog, invalid credentials get a specific
        // message, and everything else gets the generic dialog.
        if (e is AppEllesDomainErrors.WebServiceError || e is AppEllesDomainErrors.WebServiceUnreachable) {
            networkDialogsService.showNetworkErrorDialog(this)
        } else if (e is AppEllesDomainErrors.InvalidCredentials) {
            networkDialogsService.showErrorDialog(this, getString(R.string.error_invalid_credentials))
        } else {
            networkDialogsService.showGenericErrorDialog(this)
        }
    }

    private fun removeTextWatchers() {
        binding.displayNameEditText.removeTextChangedListener(displaynameTextWatcher)
        binding.emailEditText.removeTextChangedListener(emailTextWatcher)
        binding.passwordEditText.removeTextChangedListener(passwordTextWatcher)
    }

    private fun addTextWatchers() {
        binding.displayNameEditText.addTextChangedListener(displaynameTextWatcher)
        binding.emailEditText.addTextChangedListener(emailTextWatcher)
        binding.passwordEditText.addTextChangedListener(passwordTextWatcher)
    }

    private fun resizeAvatar(file: File) {
        // Only files that carry an EXIF orientation tag are processed. A file without the tag is
        // left untouched, whatever its size.
        val orientation = ExifInterface(file.path).getAttribute(ExifInterface.TAG_ORIENTATION)
        if (null != orientation) {
            val bitmap = BitmapFactory.decodeFile(file.path)
            // The tag text is parsed with toInt and passed to rotate. extractThumbnail then
            // produces a centred 512 by 512 crop.
            val resizedBitmap = ThumbnailUtils.extractThumbnail(bitmap.rotate(orientation.toInt()), 512, 512)
            try {
                // Overwrites the same file as JPEG at quality 100. A write failure is only logged,
                // and callers carry on with whatever the file holds.
                FileOutputStream(file.path).use { fileOutputStream ->
                    resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream)
                }
            } catch (e: IOException) {
                Timber.w("Failed to resize Bitmap")
            }
        }
    }

    /**
     * Each validator updates its flag and returns it, so the assignments in the watchers and the
     * observer store the same value again. A null input returns the current flag unchanged.
     */
    private infix fun validateDisplayName(displayName: CharSequence?) = displayName?.let {
        displayNameValid = DisplayNameValidator(displayName.toString()).validate().isSuccess
        displayNameValid
    } ?: displayNameValid

    private infix fun validateEmail(email: CharSequence?) = email?.let {
        emailValid = EmailValidator(email.toString()).validate().isSuccess
        emailValid
    } ?: emailValid

    private infix fun validatePassword(password: CharSequence?) = password?.let {
        // An empty password is accepted without running PasswordValidator, since this screen does
        // not require one.
        passwordValid = if (it.isEmpty()) true else PasswordValidator(it.toString()).validate().isSuccess
        passwordValid
    } ?: passwordValid
}
