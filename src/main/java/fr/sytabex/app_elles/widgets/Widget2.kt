/*
 * ImageWidgetProvider subclass that only supplies the widget_2 drawable resource.
 */
package fr.sytabex.app_elles.widgets

import base.ImageWidgetProvider

import fr.sytabex.app_elles.R

class Widget2 : ImageWidgetProvider() {
    override val drawableRes = R.drawable.widget_2
}
