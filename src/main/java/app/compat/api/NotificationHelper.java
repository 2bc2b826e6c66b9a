/*
 * Two empty methods plus two platform calls: one clips a rectangle out of a Canvas's clip, the
 * other deletes the notification channel with id CHANNEL_ALERTS.
 */
package app.compat.api;

import android.app.NotificationManager;
import android.graphics.RectF;

public final class NotificationHelper {

    public static void noOp() {
        // Empty
    }

    public static void noOpStub() {
        // Empty
    }

    public static void clipOutRect(android.graphics.Canvas canvas, RectF rect) {
        canvas.clipOutRect(rect);
    }

    public static void deleteAlertsChannel(NotificationManager notificationManager) {
        notificationManager.deleteNotificationChannel("CHANNEL_ALERTS");
    }
}
