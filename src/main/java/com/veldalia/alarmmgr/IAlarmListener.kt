/*
 * Callback that receives the tag of each alarm AlarmManager fires.
 */
package com.veldalia.alarmmgr

interface IAlarmListener {
    fun onAlarm(tag: String)
}
