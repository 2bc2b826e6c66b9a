package com.veldalia.warymexternlib.authentication

/**
 * Public channel through which a password code is sent.
 */
enum class ChannelType {
    SMS,
    MAIL
}
