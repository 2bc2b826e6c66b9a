/*
 * Two unrelated platform calls: one turns vibration on for a NotificationChannel, the other builds
 * a ColorSpace.Rgb from a name, primaries, white point and transfer parameters.
 */
package app.compat.api;

import android.app.NotificationChannel;

public final class ColorSpaceHelper {

    public static void enableVibration(NotificationChannel channel) {
        channel.enableVibration(true);
    }

    public static android.graphics.ColorSpace.Rgb createRgb(String name, float[] primaries, float[] whitePoint, android.graphics.ColorSpace.Rgb.TransferParameters transferParams) {
        return new android.graphics.ColorSpace.Rgb(name, primaries, whitePoint, transferParams);
    }
}
