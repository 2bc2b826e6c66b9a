/*
 * Runs the biometric flows behind ActionHandler: a lock-message toast, a biometric prompt with a
 * caller-chosen subtitle and callbacks, and a non-cancelable warning dialog whose buttons lead to
 * the activate or deny callback. The prompt is built on the FragmentProvider's activity, while the
 * toast and the dialog use the BaseActivity.
 */
package app.ui

import android.widget.Toast
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import app.sync.ui.BaseActivity
import app.biometrics.AuthenticationCallback
import app.biometrics.BiometricAvailability
import app.biometrics.FragmentProvider
import app.navigation.ActionHandler
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import java.util.concurrent.Executor

internal class BiometricAuthenticator(private val context: BaseActivity, private val authenticator: FragmentProvider) : ActionHandler {
    override fun reset() {
        Toast.makeText(context, context.getString(R.string.fr_sytabex_protected_user_secure_map_biometrics_authentication_lock_message), Toast.LENGTH_SHORT).show()
    }

    override fun fetchWithCallbacks(subtitle: Int, onUnavailable: () -> Unit, onError: () -> Unit) {
        // When biometrics are reported unavailable, no prompt is shown and onUnavailable runs at
        // once.
        if (BiometricAvailability.isAvailable(authenticator.context)) {
            val activity = authenticator.activity
            // The main executor delivers the prompt's callbacks on the UI thread.
            val executor: Executor = ContextCompat.getMainExecutor(activity)
            val prompt = BiometricPrompt(activity, executor, AuthenticationCallback(onUnavailable, onError))
            val title = activity.getString(R.string.fr_sytabex_protected_user_secure_map_biometrics_authentication_prompt_title)
            val biometrySubtitle = activity.getString(subtitle)
            val dialogText = activity.getString(R.string.app_cancel_button_label)
            val builder = BiometricPrompt.PromptInfo.Builder()
            builder.setTitle(title)
            // BIOMETRIC_WEAK accepts weak and strong biometrics but not device credentials, so
            // build() needs the negative button text set below.
            builder.setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_WEAK)
            builder.setSubtitle(biometrySubtitle)
            builder.setNegativeButtonText(dialogText)
            prompt.authenticate(builder.build())
        } else {
            onUnavailable()
        }
    }

    override fun bind(onActivate: () -> Unit, onDeny: () -> Unit) {
        // setCancelable(false) stops back presses and outside taps from closing the dialog. It
        // closes only through one of its two buttons, and each button dismisses it before running
        // its callback.
        MaterialAlertDialogBuilder(context, 0).setTitle(R.string.fr_sytabex_protected_user_secure_map_biometrics_authentication_warning_dialog_title).setMessage(R.string.fr_sytabex_protected_user_secure_map_biometrics_authentication_warning_dialog_message).setCancelable(false).setPositiveButton(R.string.fr_sytabex_protected_user_secure_map_biometrics_authentication_warning_dialog_positive_button_label, ActivateClickListener(onActivate)).setNegativeButton(R.string.app_cancel_button_label, DenyClickListener(onDeny)).show()
    }
}
