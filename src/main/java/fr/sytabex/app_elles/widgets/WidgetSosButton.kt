package fr.sytabex.app_elles.widgets

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews
import fr.sytabex.app_elles.R
import fr.sytabex.app_elles.ui.DispatchActivity

/**
 * Home screen widget with one button that opens DispatchActivity asking for an alert.
 */
class WidgetSosButton : AppWidgetProvider() {
    override fun onUpdate(
        context: Context?,
        appWidgetManager: AppWidgetManager?,
        appWidgetIds: IntArray?
    ) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        // The framework arguments are nullable, and nothing can be drawn without both of them.
        if (context == null || appWidgetManager == null) return
        val views = RemoteViews(context.packageName, R.layout.appwidget_provider_sos)
        views.setImageViewResource(
            R.id.button_phone_number_call_sos,
            R.drawable.ic_action_alarm
        )
        // The string extra marks an alert request. Widget taps never ask for debug info to be
        // sent.
        val intent = Intent(context, DispatchActivity::class.java).apply {
            // set a type of action to perform on the PendingIntent
            putExtra("type", "EXTRA_TYPE_ALERT_REQUESTED")
            putExtra("sendDebugInfos", false)
        }
        // The fixed request code 66666 makes every instance share one PendingIntent, and
        // FLAG_UPDATE_CURRENT refreshes its extras. FLAG_IMMUTABLE stops the receiver from
        // changing them.
        val pendingIntent = PendingIntent.getActivity(
            context, 66666, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // attach action to perform on click on the widget
        views.setOnClickPendingIntent(R.id.appwidget, pendingIntent)

        // update the widget entry instance identified with the given appWidgetIds
        appWidgetManager.updateAppWidget(appWidgetIds, views)


    }
}
