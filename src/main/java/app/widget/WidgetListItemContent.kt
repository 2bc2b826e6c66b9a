/*
 * Draws widgets[index] as a WidgetView padded horizontally by widget_spacing inside a lazy-list
 * item; the index must fall within the widgets list or the lookup throws.
 */
package app.widget

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import app.R

internal class WidgetListItemContent(val widgets: List<Widget>) {

  @Composable
operator fun LazyItemScope.invoke(index: Int){
  val widget: Widget =  widgets[index]
  WidgetView(
      modifier = Modifier.padding(
          horizontal = dimensionResource(R.dimen.widget_spacing)
      ),
      widget = widget
      )
 }
}
