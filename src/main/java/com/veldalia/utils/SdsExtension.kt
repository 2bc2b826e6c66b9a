package com.veldalia.utils

import com.veldalia.localeventmgr.SDS
import com.veldalia.settings.VeldaLiaSettingsProxy

/**
 * Check if sds is own by current user
 * @return true if owner, false otherwise
 */
fun SDS.isMine() : Boolean = (this.originator().objectDbId() == VeldaLiaSettingsProxy.userId())

/**
 * Check if SDS is SOS context
 * @return true if SDS is SOS Context, false otherwise
 */
fun SDS.isSosSDS() : Boolean = (this.sosCtxId() != 0L)

/**
 * Check if SDS is Crisis context
 * @return true if SDS is Crisis Context, false otherwise
 */
fun SDS.isCrisisSDS() : Boolean = (this.crisisCtxId() != 0L)

/**
 * Check if SDS is Channel context
 * @return true if SDS is Chanel Context, false otherwise
 */
fun SDS.isChannelSDS() : Boolean = (this.channelRuleId() != 0)

/**
 * Check if event is at least read once
 */
fun SDS.isRead() : Boolean = (this.readDateTime() != 0L)
