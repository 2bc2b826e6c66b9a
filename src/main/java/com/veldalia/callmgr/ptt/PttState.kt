/*
 * Names every state goToState can build, each mapped to one PttBaseState class.
 */
package com.veldalia.callmgr.ptt

enum class PttState {
    Deactivated,
    Off,
    GrantRequest,
    On,
    MinPressDurationUnreached,
    Unauthorized,
    StopByServer,
    TxOnSound,
    TxOffSound,
    StopRecord,
    NotResponseServer,
    NoLive,
    Terminated
}
