package logout.dialog.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import fr.sytabex.account.R

//region Fields

/** A content for log out button in the non-loading state. */
internal val logOutButtonContent: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.logout_button_text))
}

/** A content for cancel button in the non-loading state. */
internal val cancelButtonContent: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.cancel_button_text))
}

/** A title UI content for the log out dialog. */
internal val titleContent: @Composable () -> Unit = {
    Text(stringResource(R.string.logout_dialog_title))
}

/** A text UI content for the log out dialog. */
internal val messageContent: @Composable () -> Unit = {
    Text(stringResource(R.string.logout_dialog_message))
}

//endregion
