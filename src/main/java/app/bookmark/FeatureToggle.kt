/*
 * Exposes a caller-owned mutable Boolean state as read-only State.
 */
package app.bookmark

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

class FeatureToggle(isEnabled: MutableState<Boolean>) {
    val enabled: State<Boolean> = isEnabled

}
