/*
 * Static helpers: one starts a focus request builder asking for transient focus that lets other
 * audio duck, one is empty, and one sets a notification channel's light to red.
 */
package com.veldalia.utils;

import android.app.NotificationChannel;
import android.graphics.Color;
import android.media.AudioFocusRequest;
import android.media.AudioManager;

public final class AudioFocusHelper {
    public static AudioFocusRequest.Builder createAudioFocusBuilder() {
        return new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
    }

    // Intentionally empty.
    public static void noOp() {
    }

    public static void setRedLightColor(NotificationChannel notificationChannel) {
        notificationChannel.setLightColor(Color.RED);
    }
}
