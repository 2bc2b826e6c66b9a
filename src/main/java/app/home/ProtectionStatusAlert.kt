/*
 * Draws the protection alert button as a 150 dp padlock image whose icon depends on two checks:
 * whether the required permissions are granted and what the protection status is.
 * showProtectionStatus unwraps the observed status and passes the plain value to
 * protectionStatusButton. That method checks permissions through Accompanist, then picks the icon
 * and builds the tap action. Because the same two checks drive both the icon and the tap, they
 * should be changed together.
 */
@file:OptIn(ExperimentalComposeUiApi::class, ExperimentalPermissionsApi::class)

package app.home
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.ExperimentalComposeUiApi

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import app.alert3.ProtectionStatus
import app.permission.Permissions
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.rememberMultiplePermissionsState

object ProtectionStatusAlert {
    @Composable
    fun showProtectionStatus(
        modifier: Modifier = Modifier,
        protectionStatus: State<ProtectionStatus>,
        onStartAlert: () -> Unit,
        onDisabledButtonClick: () -> Unit,
    ) {
        // Reading the State here recomposes this function whenever the status changes.
        val protectionStatus1 = protectionStatus.value
        protectionStatusButton(
            modifier = modifier,
            protectionStatus = protectionStatus1,
            onStartAlert = onStartAlert,
            onDisabledButtonClick = onDisabledButtonClick,
        )
    }

    @Composable
    fun protectionStatusButton(
        modifier: Modifier = Modifier,
        protectionStatus: ProtectionStatus,
        onStartAlert: () -> Unit,
        onDisabledButtonClick: () -> Unit,
    ) {
        val permissions = rememberMultiplePermissionsState(Permissions.requiredPermissions())

        // With all permissions granted, a PROTECTED status gives the closed padlock and any other
        // status gives the open one. With any permission missing, the icon is the not-connected
        // padlock whatever the status.
        val icon: Int = if (permissions.allPermissionsGranted) {
                when (protectionStatus) {
                    ProtectionStatus.PROTECTED -> R.drawable.ic_verrou_ferme
                    else -> R.drawable.ic_verrou_ouvert
                }
            } else {
                R.drawable.ic_verrou_non_connecte
            }

        // The interaction source is kept across recompositions, and with indication set to null a
        // tap shows no ripple.
        val mutableInteractionSource = remember { MutableInteractionSource() }
        // Starts the alert only when protected; without permissions the disabled handler runs instead
        val action: () -> Unit = remember(permissions, protectionStatus, onStartAlert, onDisabledButtonClick) {
            {
                // The remember keys rebuild this lambda whenever the permissions, the status or
                // either callback changes, so a tap never uses a stale status. When permissions
                // are granted but the status is not PROTECTED, a tap does nothing.
                if (permissions.allPermissionsGranted) {
                    if (protectionStatus == ProtectionStatus.PROTECTED) {
                        onStartAlert()
                    }
                } else {
                    onDisabledButtonClick()
                }
            }
        }

        // The Box is 150 by 186 dp while the image is 150 dp square at the top centre, which
        // leaves 36 dp below it. Only the image reacts to taps.
        val baseModifier = modifier
            .size(
                width = 150.dp,
                height = 186.dp,
            )
            .semantics(mergeDescendants = false) {
                testTagsAsResourceId = true
            }
            .testTag("alertButton")
        Box(
            modifier = baseModifier,
            propagateMinConstraints = false,
        ) {
            Image(
                painter = painterResource(id = icon),
                contentDescription = stringResource(id = R.string.alert_button),
                modifier = Modifier
                    .size(150.dp)
                    .align(Alignment.TopCenter)
                    .clickable(
                        interactionSource = mutableInteractionSource,
                        indication = null,
                        onClick = action,
                    ),
            )
        }
    }
}
