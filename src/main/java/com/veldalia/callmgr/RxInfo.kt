/*
 * Mutable holder for the ids that RX start and stop events carry.
 */
package com.veldalia.callmgr

class RxInfo {
    var rxContextId: Long = 0
    var eventId: Long = 0
    var mediaAttachmentId: Long = 0
}
