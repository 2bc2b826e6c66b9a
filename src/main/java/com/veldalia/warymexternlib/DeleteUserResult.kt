/*
 * Possible outcomes of a user deletion request, with UNKNOWN listed first.
 */
package com.veldalia.warymexternlib

enum class DeleteUserResult
{
    UNKNOWN,
    SUCCESS,
    UNAUTHORIZED,
    DB_ERROR,
    DB_UNAVAILABLE,
    ;
}
