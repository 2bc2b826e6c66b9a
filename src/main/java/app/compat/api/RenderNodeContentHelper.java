/*
 * Opens image content through a content resolver, and sets the outline and horizontal translation
 * of a RenderNode.
 */
package app.compat.api;

import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.graphics.Outline;
import android.net.Uri;
import android.os.Bundle;

import java.io.FileNotFoundException;

public final class RenderNodeContentHelper {

    /**
     * Accepts any image MIME type. The null cancellation signal means the open cannot be
     * cancelled. Throws FileNotFoundException when no matching data is available.
     */
    public static AssetFileDescriptor openTypedAssetFile(ContentResolver resolver, Uri uri, Bundle opts) throws FileNotFoundException {
        return resolver.openTypedAssetFile(uri, "image/*", opts, null);
    }

    public static void setOutline(android.graphics.RenderNode node, Outline outline) {
        node.setOutline(outline);
    }

    public static void setTranslationX(android.graphics.RenderNode node, float translationX) {
        node.setTranslationX(translationX);
    }
}
