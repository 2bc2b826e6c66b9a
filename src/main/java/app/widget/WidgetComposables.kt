/*
 * Holds two fixed lazy-list item bodies, ready to pass as item content: a full-width header
 * showing the widget icon and home text, and a divider 1 dp high.
 */
package app.widget

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.R
import app.ui.common.Header
import androidx.compose.material3.Divider

internal object WidgetComposables {

  val IconItem : @Composable LazyItemScope.() -> Unit = {

  Header(Modifier.fillMaxWidth(),
      R.drawable.icon_widget,
      R.string.widget_home_text)
}

val DividerItem:@Composable LazyItemScope.() -> Unit = {
  Divider(
      Modifier.height(1.dp)
  )
}
}
