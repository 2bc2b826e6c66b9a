/*
 * Draws one widget as a full-width card in the theme's primary container colours. An 80 dp icon
 * sits on the left, and beside it a title appears above a description. All text comes from the
 * widget's string resource ids, and both the row padding and the gap between icon and text use
 * widget_spacing.
 */
package app.widget

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.R

@Composable
internal fun WidgetView(
  modifier: Modifier = Modifier,
  widget: Widget
){
  // The caller's modifier is extended with fillMaxWidth, so the card always spans the width it is
  // given; the disabled colours are left unspecified.
  Card(
      modifier = modifier.fillMaxWidth(),
      colors = CardDefaults.cardColors(
          containerColor = MaterialTheme.colorScheme.primaryContainer,
          contentColor = MaterialTheme.colorScheme.onPrimaryContainer,
          disabledContainerColor = Color.Unspecified,
          disabledContentColor = Color.Unspecified
      ),
      content = {

          Row(

              modifier = Modifier.fillMaxWidth().padding(dimensionResource(R.dimen.widget_spacing)),
              horizontalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.widget_spacing)),
              verticalAlignment = Alignment.Top
          ) {
            // The icon has no content description, so accessibility services treat it as
            // decorative; it is fixed at 80 dp whatever the length of the text.
            Image(

                painter = painterResource(widget.iconResId),
                contentDescription = null,
                modifier = Modifier.size(80.dp),
            )

        // The gap between title and description comes from widget_text_spacing, which is separate
        // from the widget_spacing used for the row's padding and gaps.
        Column(

            modifier = Modifier,
            verticalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.widget_text_spacing)),
            horizontalAlignment = Alignment.Start
            ) {
          Text(

              text = stringResource(widget.titleId),
              style = MaterialTheme.typography.titleMedium.let {

                // Starts from the theme's titleMedium style but overrides the size to 18 sp and
                // the weight to bold, keeping its other attributes.
                titleStyle ->  titleStyle.copy(fontSize = 18.sp, fontWeight = FontWeight.Bold)
              }
              )
          // The description uses the theme's bodyMedium style as is, so it follows theme
          // typography changes, unlike the title's fixed size and weight.
          Text(

              text = stringResource(widget.descriptionId),
              style = MaterialTheme.typography.bodyMedium

              )
              }

              }

          })
}
