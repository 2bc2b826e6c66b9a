/*
 * ImageWidgetProvider subclass that only supplies the widget_1 drawable resource.
 */
package fr.sytabex.app_elles.widgets

import base.ImageWidgetProvider

import fr.sytabex.app_elles.R

class Widget1 : ImageWidgetProvider() {
    override val drawableRes = R.drawable.widget_1
}
