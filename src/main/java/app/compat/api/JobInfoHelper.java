/*
 * Sets how long a job waits after content changes before it runs, and starts a drag-and-drop with
 * no clip data, local state or flags.
 */
package app.compat.api;

import android.app.job.JobInfo;
import android.view.View;

public final class JobInfoHelper {

    public static void setContentUpdateDelay(JobInfo.Builder builder, long millisSec) {
        builder.setTriggerContentUpdateDelay(millisSec);
    }

    public static boolean startDrag(View view, View.DragShadowBuilder shadowBuilder) {
        return view.startDragAndDrop(null, shadowBuilder, null, 0);
    }
}
