/*
 * Holds one composable lambda, created once, that draws the send-SMS icon with a localized
 * description.
 */
package app.bookmark

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import app.icons.sendSmsIcon

object ComposableHolder {

     val contentLambda = @Composable {
         Icon(sendSmsIcon(), contentDescription = stringResource(R.string.title_send_sms))
     }

}
