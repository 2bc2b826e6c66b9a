/*
 * Outcome passed to IVeldaLiaCore.onPersonalAngelsSet for a protected user's personal angels.
 */
package com.veldalia.warymexternlib

enum class PersonalAngelSetResult {
    UNDEFINED,
    SUCCESS,
    UNAUTHORIZED,
    UNKNOWNUSER,
    DBERROR,
    DBUNAVAILABLE,
    TOOMANYANGELS,
}
