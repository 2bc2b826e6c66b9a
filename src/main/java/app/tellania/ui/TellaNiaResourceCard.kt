/*
 * Shows one TellaNiaResource as a tappable row: the title, then an optional phone line, then the
 * subtitle, with a trailing icon chosen from the contact data. The phone line takes one of three
 * forms depending on phone and alwaysAccessible. The trailing icon falls through phone, then
 * emailAddress, then a web icon. A tap on the inset surface runs onClick.
 */
package app.tellania.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material.icons.filled.Web
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import fr.sytabex.appelles.core.model.resources.TellaNiaResource

@Composable
fun TellaNiaResourceCard(
    modifier: Modifier = Modifier,
    resource: TellaNiaResource,
    onClick: () -> Unit
) {
    // Kotlin can smart-cast these local vals to non-null inside the checks below. It does not
    // smart-cast properties declared in another module or with custom getters.
    val phone = resource.phone
    val emailAddress = resource.emailAddress
    // Padding sits outside the click area here too, matching TellaNiaCard.
    Surface(
        modifier = modifier
            .padding(dimensionResource(id = R.dimen.normal_padding))
            .clickable(onClick = onClick),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(dimensionResource(id = R.dimen.small_padding)),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column (
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                Text(
                    text = resource.title,
                    style = MaterialTheme.typography.titleMedium
                )
                // A null phone drops the whole phone line, so the subtitle comes directly after
                // the title.
                if(phone != null) {
                    // A null alwaysAccessible shows the bare number. Any Boolean value adds a
                    // status icon and a dash before the number: true gives the forwarded icon and
                    // false gives the missed icon.
                    if (resource.alwaysAccessible != null) {
                        Row (
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ){
                            // Only the true case gets a spoken description. The missed icon is
                            // ignored by screen readers, so a false value is not announced.
                            Icon(
                                painter = painterResource(
                                    id = if (resource.alwaysAccessible == true) R.drawable.ic_phone_forwarded else R.drawable.ic_phone_missed
                                ),
                                contentDescription = if (resource.alwaysAccessible == true) stringResource(
                                    R.string.always_accessible
                                ) else null,
                                tint = MaterialTheme.colorScheme.secondary
                            )
                            // The 16dp by 1dp divider draws a short horizontal dash between the
                            // status icon and the number.
                            Divider(modifier = Modifier
                                .width(16.dp)
                                .height(1.dp),
                            )
                            Text(
                                phone,
                                style = MaterialTheme.typography.bodyMedium
                            )
                        }
                    } else {
                        Text(
                            text = phone,
                            style = MaterialTheme.typography.bodyMedium
                        )
                    }
                }
                Text(
                    text = resource.subtitle,
                    style = MaterialTheme.typography.bodyMedium
                )

            }
            // Phone takes priority over email, and email over web. A resource with both a phone
            // and an email shows the phone icon, and one with neither shows the web icon.
            Icon(
                imageVector = if (phone != null) Icons.Filled.Phone else if (emailAddress != null) Icons.Filled.Email else Icons.Filled.Web,
                contentDescription = null,
                modifier = Modifier.size(dimensionResource(id=R.dimen.small_icon_padding)),
                tint = MaterialTheme.colorScheme.primary
            )

        }
    }

}
