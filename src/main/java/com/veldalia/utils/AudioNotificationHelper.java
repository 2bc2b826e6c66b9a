/*
 * Static helpers that create a high-importance reminder notification channel and turn off delayed
 * focus gain on an audio focus request builder.
 */
package com.veldalia.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.media.AudioFocusRequest;

public final class AudioNotificationHelper {
    public static NotificationChannel createReminderChannel(String name) {
        // Fixed channel id "CHANNEL_REMINDERS".
        return new NotificationChannel("CHANNEL_REMINDERS", name, NotificationManager.IMPORTANCE_HIGH);
    }

    public static AudioFocusRequest.Builder disableDelayedFocusGain(AudioFocusRequest.Builder builder) {
        // Without delayed gain, a request built from this builder is never answered as delayed.
        return builder.setAcceptsDelayedFocusGain(false);
    }
}
