/*
 * Adds one list item that holds BiometricToggleCard and passes the State and callback through
 * unchanged, so any LazyColumn can embed the toggle.
 */
package biometric.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.State

fun LazyListScope.BiometricToggleLazyContent(activated: State<Boolean>,
                                             onActivationChange: (Boolean) -> Unit) {
    item {
        BiometricToggleCard(isBiometricAuthenticationActivated = activated,
                            onBiometricAuthenticationActivationChange = onActivationChange)
    }
}
