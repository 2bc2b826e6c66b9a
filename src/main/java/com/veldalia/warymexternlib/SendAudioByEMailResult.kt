/*
 * Outcome passed to ISDKAlertListener.sendAlertAudioByEMailResult for an alert's emailed audio.
 */
package com.veldalia.warymexternlib

enum class SendAudioByEMailResult {
    UNDEFINED,
    SUCCESS,
    UNAUTHORIZED,
    UNKNOWNCTX,
    DBERROR,
    DBUNAVAILABLE,
}
