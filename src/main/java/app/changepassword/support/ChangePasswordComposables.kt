/*
 * Supplies Compose content for the change-password screen as reusable lambdas that resolve string
 * resources when composed. The aliased lambdas point to the same instance as their source, and
 * ErrorSnackbarContent renders the password form with its strength set to INVALID.
 */
package app.changepassword.support

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import app.R
import app.password.PasswordStrength

object ChangePasswordComposables {
    val titleTextLambda: @Composable () -> Unit = {
        Text(text = stringResource(R.string.title_onboarding_change_password))
    }

    val subtitleTextLambda: @Composable () -> Unit = {
        Text(text = stringResource(R.string.title_onboarding_change_password))
    }

    val fieldLabelLambda: @Composable () -> Unit = {
        Text(text = stringResource(R.string.important_information))
    }

    /**
     * Same lambda instance as fieldLabelLambda, so the hint shows the label's string.
     */
    val fieldHintLambda = fieldLabelLambda

    val buttonTextLambda: @Composable () -> Unit = {
        Text(text = stringResource(R.string.common_continue))
    }

    val buttonTextAltLambda = buttonTextLambda

    /**
     * The RowScope receiver lets it fill slots whose content is typed as a row.
     */
    val buttonLambda: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.change_password_button))
    }


    object ErrorSnackbarContent {
        /**
         * The invoke operator lets callers write ErrorSnackbarContent() as if it were a function.
         */
        @Composable
        operator fun invoke() {
            PasswordChangeForm(passwordStrength = PasswordStrength.INVALID)
        }

    }
}
