/*
 * A subclass chooses only the icon. Each update builds one RemoteViews from a fixed layout and
 * pushes it to every widget id passed in.
 */
package app.di

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.widget.RemoteViews
import fr.sytabex.app_elles.R

/**
 * Home screen widget that opens the app as its launcher icon does; it shows [iconResId].
 */
abstract class WidgetLauncher : AppWidgetProvider() {
    abstract val iconResId: Int

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        val views = RemoteViews(context.packageName, R.layout.appwidget_provider_image)
        views.setImageViewResource(R.id.appwidget_image, iconResId)
        // When the package has no launch activity, the widget gets no click action. FLAG_IMMUTABLE
        // is required for PendingIntents on Android 12 and later. FLAG_UPDATE_CURRENT refreshes an
        // existing intent with request code 0.
        context.packageManager.getLaunchIntentForPackage(context.packageName)?.let { launch ->
            views.setOnClickPendingIntent(
                R.id.appwidget,
                PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE),
            )
        }
        // Every id gets the same views, so all instances of the widget look alike.
        appWidgetManager.updateAppWidget(appWidgetIds, views)
    }
}
