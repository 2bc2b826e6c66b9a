/*
 * Six states reported by HeartRateManager; goToState builds one state object for each value.
 */
package com.veldalia.sostriggermgr.heartrate

enum class HeartRateState {
    OFF,
    HEART_RATE_MONITORING,
    HEART_RATE_ABNORMAL,
    HEART_RATE_PREALERT,
    HEART_RATE_ALERT,
    WATCH_NOT_WORN
}
