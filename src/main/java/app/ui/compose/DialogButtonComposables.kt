/*
 * Holds shared composable content for dialog buttons and labels, each showing one string resource
 * as Text. The button fields take a RowScope receiver so they fit row-based button content slots,
 * while the label fields are plain composables. Being object fields, the same lambda instances are
 * reused wherever they are passed.
 */
package app.ui.compose

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import fr.sytabex.contacts.R

object DialogButtonComposables {
    val primaryButtonContent: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.common_cti_validation))
    }

    val secondaryButtonContent: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.common_cti_dismiss))
    }

    val labelContentOne: @Composable () -> Unit = {
        Text(text = stringResource(R.string.dialog_label_content_one_second))
    }

    val labelContentTwo: @Composable () -> Unit = {
        Text(text = stringResource(R.string.dialog_label_content_two_third))
    }
}
