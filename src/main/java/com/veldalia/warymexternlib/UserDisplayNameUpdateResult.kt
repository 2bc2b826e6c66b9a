package com.veldalia.warymexternlib

/**
 * Status of user display name update.
 */
enum class UserDisplayNameUpdateResult {
    /**
     * Declaration order fixes each ordinal, so reordering changes ordinal values.
     */
    UNDEFINED,
    SUCCESS,
    INVALID_VALUE,
    UNKOWN_PROPERTY,
    DB_ERROR,
    DB_UNAVAILABLE,
    UNKOWN_USER,
}
