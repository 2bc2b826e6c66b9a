/*
 * Holds the resource ids for one widget card: an icon drawable plus title and description strings.
 */
package app.widget

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

internal data class Widget(
  @DrawableRes val iconResId: Int,
  @StringRes val titleId: Int,
  @StringRes val descriptionId: Int
)
