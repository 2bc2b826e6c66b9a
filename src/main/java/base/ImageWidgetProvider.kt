package base

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews
import fr.sytabex.app_elles.R
import fr.sytabex.app_elles.ui.DispatchActivity

/**
 * Home screen widget showing one picture ([drawableRes]); a tap asks DispatchActivity for an alert,
 * as the SOS button widget does, so the picture hides what it triggers.
 */
abstract class ImageWidgetProvider : AppWidgetProvider() {
    abstract val drawableRes: Int

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        val views = RemoteViews(context.packageName, R.layout.appwidget_provider_image)
        views.setImageViewResource(R.id.appwidget_image, drawableRes)
        val intent = Intent(context, DispatchActivity::class.java).apply {
            putExtra("type", "EXTRA_TYPE_ALERT_REQUESTED")
            putExtra("sendDebugInfos", false)
        }
        views.setOnClickPendingIntent(
            R.id.appwidget,
            PendingIntent.getActivity(context, 66666, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE),
        )
        appWidgetManager.updateAppWidget(appWidgetIds, views)
    }
}
