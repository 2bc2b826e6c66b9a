/*
 * Shows a single toggle for biometric authentication inside a themed scaffold, whose toolbar back
 * action finishes the activity. The toggle's state comes from the view model's flow. Each user
 * change is handed to BiometricToggleCoroutine in a coroutine tied to the activity's lifecycle,
 * and a screen view is logged on every resume.
 */
package fr.sytabex.settings.ui.privacy.authentication

import analytics.AnalyticsEvents
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.ui.Modifier
import androidx.compose.runtime.collectAsState
import androidx.lifecycle.lifecycleScope
import biometric.BiometricActivity
import biometric.ui.BiometricToggle
import biometric.ui.BiometricToggleCoroutine
import colorscheme.DynamicMaterialTheme
import javax.inject.Inject
import kotlinx.coroutines.launch
import app.navigation2.Destination
import app.ui.common.ToolbarFromResource
import app.usecase2.DeactivateAuthenticationUseCase
import app.usecase2.ActivateAuthenticationUseCase

class AuthenticationActivity : BiometricActivity() {
    @Inject
    lateinit var analyticsService: AnalyticsEvents

    @Inject
    lateinit var activateAuthenticationUseCase: ActivateAuthenticationUseCase

    @Inject
    lateinit var deactivateAuthenticationUseCase: DeactivateAuthenticationUseCase

    /**
     * Created lazily on first access, which happens inside the composition, and kept across
     * configuration changes by the activity's view model store.
     */
    private val viewModel: AuthenticationViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent {
            DynamicMaterialTheme {
                Scaffold(
                    topBar = {
                        ToolbarFromResource(
                            titleRes = R.string.authentication,
                            onBack = { finish() },
                        )
                    },
                ) { innerPadding ->
                    val biometricEnabled = viewModel.biometricFlow.collectAsState(false)
                    // The collected state starts as false until the flow emits, so a stored true
                    // can briefly show as off. The State object itself is passed, which lets the
                    // toggle read later updates.
                    BiometricToggle(
                        modifier = Modifier.padding(innerPadding),
                        isBiometricAuthenticationActivated = biometricEnabled,
                        onBiometricAuthenticationActivationChange = ::onBiometricAuthenticationActivationChange,
                    )
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on each resume, including returns from other screens, so one visit can log several
        // views.
        analyticsService.trackScreenView(
            javaClass.simpleName,
            Destination.AUTHENTICATION,
        )
    }

    private fun onBiometricAuthenticationActivationChange(enabled: Boolean) {
        // lifecycleScope is cancelled when the activity is destroyed, so a change still in
        // progress stops if the user leaves.
        lifecycleScope.launch {
            BiometricToggleCoroutine(
                enabled = enabled,
                activity = this@AuthenticationActivity,
            )
        }
    }
}
