package com.veldalia.mediamgr

/**
 * Both callbacks have empty default bodies, so a listener overrides only what it needs.
 */
interface IMediaListener {

    /**
     * Called when the media list has been updated
     */
    fun onMediaListUpdated() {}
    fun onLoadingMediaProgress(info: MediaFileInfo) {}
}
