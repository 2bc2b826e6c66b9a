/*
 * Classifies an SDS by its relative event type, by its originator compared with the user id in
 * settings, and by its read timestamp.
 */
package com.veldalia.utils.extensions

import com.veldalia.localeventmgr.events.Event
import com.veldalia.localeventmgr.events.SDS
import com.veldalia.settings.VeldaLiaSettingsProxy

fun SDS.isChannelSDS(): Boolean = relativeEventType == Event.RelativeEventType.CHANNEL_RULE_RELATIVE_EVENT

fun SDS.isCrisisSDS(): Boolean = relativeEventType == Event.RelativeEventType.CRISIS_RELATIVE_EVENT

fun SDS.isSosSDS(): Boolean = relativeEventType == Event.RelativeEventType.ALERT_RELATIVE_EVENT

fun SDS.isMine(): Boolean = originatorId == VeldaLiaSettingsProxy.userId()

/**
 * A readDateTime of 0 means unread; any other value counts as read.
 */
fun SDS.isRead(): Boolean = readDateTime != 0L
