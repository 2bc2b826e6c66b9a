package com.veldalia.utils;

import android.app.NotificationChannel;
import android.media.AudioFocusRequest;

public final class AudioFocusHelper {
    public static AudioFocusRequest.Builder createAudioFocusBuilder() {
        // Focus gain 3 is AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK.
        return new AudioFocusRequest.Builder(3);
    }

    // Intentionally empty.
    public static void noOp() {
    }

    public static void setRedLightColor(NotificationChannel notificationChannel) {
        // -65536 is 0xFFFF0000, opaque red in ARGB.
        notificationChannel.setLightColor(-65536);
    }
}
