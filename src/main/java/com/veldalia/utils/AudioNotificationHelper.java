package com.veldalia.utils;

import android.app.NotificationChannel;
import android.media.AudioFocusRequest;

public final class AudioNotificationHelper {
    public static NotificationChannel createReminderChannel(String name) {
        // Fixed channel id "CHANNEL_REMINDERS". Importance 4 is IMPORTANCE_HIGH.
        return new NotificationChannel("CHANNEL_REMINDERS", name, 4);
    }

    public static AudioFocusRequest.Builder disableDelayedFocusGain(AudioFocusRequest.Builder builder) {
        // Returns the same builder so calls can be chained.
        return builder.setAcceptsDelayedFocusGain(false);
    }
}
