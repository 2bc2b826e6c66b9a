/*
 * Picks and shows the dialog for a login error. Invalid-credentials errors get a titled alert
 * tagged for UI tests, and any other error goes to the generic error dialog. Both paths pass the
 * caller's modifier and dismiss callback through unchanged. The file-level opt-in covers the
 * experimental testTagsAsResourceId property.
 */
@file:OptIn(ExperimentalComposeUiApi::class)

package login

import androidx.compose.ui.res.stringResource
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.ui.errors.showAlertDialog
import app.ui.errors.showErrorDialog
import fr.sytabex.R
import fr.sytabex.appelles.core.common.domain.errors.AppEllesDomainErrors

/**
 * Dialogs métier liés au login.
 */
object LoginDialogs {
    /**
     * Dialog spécifique pour les identifiants invalides.
     */
    @Composable
    fun showInvalidCredentialsDialog(
        modifier: Modifier = Modifier,
        onDismissRequest: () -> Unit,
    ) {
        // With testTagsAsResourceId set and descendants not merged, UI tests can find this dialog
        // by the "invalidCredentialsDialog" tag.
        showAlertDialog(
            modifier = modifier.semantics(false) { testTagsAsResourceId = true }.testTag(
                "invalidCredentialsDialog",
            ),
            title = stringResource(R.string.invalid_credentials_dialog_title),
            onDismissRequest = onDismissRequest,
        )
    }

    /**
     * Affiche une alerte d'erreur de login.
     * Les identifiants invalides ont leur propre dialog.
     */
    @Composable
    fun showLoginErrorDialog(
        modifier: Modifier = Modifier,
        error: Throwable,
        onDismissRequest: () -> Unit,
    ) {
        // Only the InvalidCredentials subtype is matched, so every other Throwable, including
        // other domain errors, falls to the else branch.
        when (error) {
            is AppEllesDomainErrors.InvalidCredentials -> showInvalidCredentialsDialog(
                modifier = modifier,
                onDismissRequest = onDismissRequest,
            )

            else -> showErrorDialog(
                modifier = modifier,
                error = error,
                onDismissRequest = onDismissRequest,
            )
        }
    }
}
