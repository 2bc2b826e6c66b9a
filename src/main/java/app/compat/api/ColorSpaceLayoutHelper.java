/*
 * Groups unrelated platform calls: lights on for a NotificationChannel, a ColorSpace.Rgb with
 * custom transfer functions and a value range, a cast to AutofillCallback, and a StaticLayout
 * justification mode.
 */
package app.compat.api;

import android.app.NotificationChannel;
import android.text.StaticLayout;
import android.view.autofill.AutofillManager;

public final class ColorSpaceLayoutHelper {

    public static void enableLights(NotificationChannel channel) {
        channel.enableLights(true);
    }

    /**
     * transfer and illuminant fill the constructor's two transfer-function slots, in that order,
     * and min and max bound each color component.
     */
    public static android.graphics.ColorSpace.Rgb createRgbWithTransfer(String name, float[] primaries, float[] whitePoint, p0.x_2 transfer, p0.y_2 illuminant, float min, float max) {
        return new android.graphics.ColorSpace.Rgb(name, primaries, whitePoint, transfer, illuminant, min, max);
    }

    /**
     * This is an unchecked cast: a wrong type throws ClassCastException, and null passes through.
     */
    public static AutofillManager.AutofillCallback autofillCallbackFrom(Object callback) {
        return (AutofillManager.AutofillCallback) callback;
    }

    public static void justify(StaticLayout.Builder builder, int mode) {
        builder.setJustificationMode(mode);
    }
}
