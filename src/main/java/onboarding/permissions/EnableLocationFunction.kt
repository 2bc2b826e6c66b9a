/*
 * Holds three composable lambdas for the permissions screen: a location row, a microphone row and
 * the OK button's label.
 */
package onboarding.permissions

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import fr.sytabex.app_elles.R

/**
 * The parts of the permissions screen: what each permission is for, and the OK button's label.
 */
internal object EnableLocationFunction {
    /**
     * As an object property this lambda is built once, so every caller reuses the same instance.
     */
    val firstItem: @Composable () -> Unit = {
        PermissionItem(
            icon = Icons.Filled.LocationOn,
            titleRes = R.string.permissions_location_title,
            descriptionRes = R.string.permissions_location_description,
        )
    }

    val secondItem: @Composable () -> Unit = {
        PermissionItem(
            icon = Icons.Filled.Mic,
            titleRes = R.string.permissions_microphone_title,
            descriptionRes = R.string.permissions_microphone_description,
        )
    }

    /**
     * Uses the same ok string as the confirm button of BackgroundLocationRationaleDialog.
     */
    val okButtonContent: @Composable () -> Unit = {
        Text(stringResource(R.string.ok))
    }
}
