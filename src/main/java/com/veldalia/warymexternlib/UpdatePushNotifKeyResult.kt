package com.veldalia.warymexternlib

/**
 * Passed to IVeldaLiaCore.onUpdatePushNotifKey. Unlike the other results, it has no undefined value.
 */
enum class UpdatePushNotifKeyResult {
    SUCCESS,
    FAILED,
    ;
}
