/*
 * Makes an ImageDecoder allocate decoded bitmaps in software memory instead of hardware.
 */
package app.compat.api;

import android.graphics.ImageDecoder;

public final class ImageDecoderHelper {

    public static void useSoftwareAllocator(ImageDecoder decoder) {
        decoder.setAllocator(ImageDecoder.ALLOCATOR_SOFTWARE);
    }
}
