/*
 * Creates a job trigger that watches the given content URI with the given flags.
 */
package app.compat.api;

import android.net.Uri;

public final class TriggerContentUriFactory {

    public static android.app.job.JobInfo.TriggerContentUri newContentUri(Uri uri, int flags) {
        return new android.app.job.JobInfo.TriggerContentUri(uri, flags);
    }
}
