/*
 * Static helpers that wrap seven transfer-curve parameters in a ColorSpace.Rgb.TransferParameters
 * and turn off vibration on a notification channel.
 */
package com.veldalia.utils;

import android.app.NotificationChannel;
import android.graphics.ColorSpace;

public final class ColorSpaceUtils {
    public static ColorSpace.Rgb.TransferParameters createTransferParameters(double a, double b, double c, double d, double e, double f, double g) {
        return new ColorSpace.Rgb.TransferParameters(a, b, c, d, e, f, g);
    }

    public static void disableVibration(NotificationChannel notificationChannel) {
        notificationChannel.enableVibration(false);
    }
}
