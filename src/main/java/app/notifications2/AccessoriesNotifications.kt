package app.notifications2

import android.app.Notification
import android.content.Context
import app.di.AppContextProvider
import app.notification.MessageEventListener
import fr.sytabex.app_elles.ui.DispatchActivity
import o1.p_2

class AccessoriesNotifications(
    private val owner: AppContextProvider,
    private val notificationService: MessageEventListener
) {

    /**
     * onCancel is called on the listener before each build, every time this runs.
     */
    fun buildNotification(context: Context): Notification {
        notificationService.onCancel()

        val builder = p_2(context, "CHANNEL_ID_ACCESSORIES")
        builder.w.icon = 2131230948
        builder.e = p_2.b(context.getString(2131886708))
        builder.j = 0
        builder.f(null)
        // The pending intent is built from owner.context, not from the context parameter, and
        // targets "accessories".
        builder.g = DispatchActivity.DeepLinkIntents.createPendingIntent(
            owner.context,
            "accessories",
            24432204
        )

        return builder.a()
    }
}
