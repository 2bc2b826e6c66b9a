/*
 * Names the fifteen system states; each state class reports one through its state property.
 */
package com.veldalia.state.state

enum class SystemState {
    Disconnected, CreatingUser,
    Connecting, AuthenticationFailed, CreationFailed,
    Authenticating, SessionRequest, DownloadingSecurityRules, DownloadingEvents,
    Ready,
    Disconnecting,
    ConnectionLost, Sleeping, NoInternet, Redirect,
}
