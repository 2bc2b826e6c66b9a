/*
 * Lets a media file upload description run as a Callable task whose result is the media id that
 * IncidentManager.extractMediaId returns for it.
 */
package com.veldalia.incidentmgr;

import com.veldalia.mediamgr.MediaFileUploadInfo;

import java.util.concurrent.Callable;

public final class MediaUploadTask implements Callable {

    public final MediaFileUploadInfo uploadInfo;

    public MediaUploadTask(MediaFileUploadInfo mediaFileUploadInfo) {
        this.uploadInfo = mediaFileUploadInfo;
    }

    @Override
    public final Object call() {
        return IncidentManager.extractMediaId(uploadInfo);
    }
}
