/*
 * Listener that holds an activity, a dialog flag and a request code, and passes them with each
 * async result it receives to PermissionUtils.handlePlayServicesCheckResult.
 */
package com.veldalia.utils;

import android.app.Activity;

import results.AsyncResult;
import results.ResultListener;

public final class PermissionRequestCallback implements ResultListener {
    public final Activity activity;
    public final boolean showDialog;
    public final int requestCode;

    public PermissionRequestCallback(Activity activity, boolean showDialog, int requestCode) {
        this.showDialog = showDialog;
        this.activity = activity;
        this.requestCode = requestCode;
    }

    @Override
    public final void onResult(AsyncResult result) {
        // The argument order differs from the constructor: flag, activity, code, then the result.
        PermissionUtils.handlePlayServicesCheckResult(this.showDialog, this.activity, this.requestCode, result);
    }
}
