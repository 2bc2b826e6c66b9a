/*
 * User connection states reported to IVeldaLiaCore.onUserConnectionStateChanged together with an
 * AuthenticationFailedError.
 */
package com.veldalia.warymexternlib

/**
 * User's states
 */
enum class ConnectionState {
    DISCONNECTED,
    CREATING_USER,
    CONNECTING,
    AUTHENTICATING,
    SESSION_REQUEST,
    AUTHENT_FAILED,
    AUTHENTICATED,
    CONNEXION_LOST,
    NO_INTERNET,
    SLEEPING,
    CREATE_FAILED,
    REDIRECT,
    UNDEFINED,
    ;
}
