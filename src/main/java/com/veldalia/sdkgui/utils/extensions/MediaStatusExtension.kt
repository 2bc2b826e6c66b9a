/*
 * Maps a MediaStatus, or null, to its localized display text by looking up a string resource
 * through the shared application context. A null status, or a context that is not available,
 * yields an empty string rather than null, so callers can show the result directly.
 */
package com.veldalia.sdkgui.utils.extensions

import com.veldalia.mediamgr.MediaStatus
import com.veldalia.sdkgui.R
import com.veldalia.utils.VeldaLiaAppContext

/**
 * Declared on the nullable type so callers can pass a status straight from an optional field; for
 * example, DOWNLOADING with a context present gives the MEDIASTATUS_DOWNLOADING text.
 */
fun MediaStatus?.getDisplayName(): String =
    when (this) {
        MediaStatus.UNKNOWN -> VeldaLiaAppContext.getContext()?.getString(R.string.MEDIASTATUS_UNKNOWN) ?: ""
        MediaStatus.NOT_EXISTING -> VeldaLiaAppContext.getContext()?.getString(R.string.MEDIASTATUS_NOTEXISTING) ?: ""
        MediaStatus.PARTIALLY_EXISTING -> VeldaLiaAppContext.getContext()?.getString(R.string.MEDIASTATUS_PARTIALLYEXISTING) ?: ""
        MediaStatus.AVAILABLE -> VeldaLiaAppContext.getContext()?.getString(R.string.MEDIASTATUS_AVAILABLE) ?: ""
        MediaStatus.DOWNLOADING -> VeldaLiaAppContext.getContext()?.getString(R.string.MEDIASTATUS_DOWNLOADING) ?: ""
        MediaStatus.DOWNLOAD_ERROR -> VeldaLiaAppContext.getContext()?.getString(R.string.MEDIASTATUS_DOWNLOADERROR) ?: ""
        MediaStatus.DOWNLOAD_TIMEOUT -> VeldaLiaAppContext.getContext()?.getString(R.string.MEDIASTATUS_DOWNLOADTIMEOUT) ?: ""
        MediaStatus.DOWNLOAD_CANCELLED -> VeldaLiaAppContext.getContext()?.getString(R.string.MEDIASTATUS_DOWNLOADCANCELLED) ?: ""
        MediaStatus.NO_MEDIA_FOR_EVENT -> VeldaLiaAppContext.getContext()?.getString(R.string.MEDIASTATUS_NOMEDIAFOREVENT) ?: ""
        null -> ""
    }
