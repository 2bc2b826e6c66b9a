/*
 * This is the outcome sent with CHECKPOINT_RESPONSE: the response text on success, or a result
 * byte on failure.
 */
package com.veldalia.checkpointmgr

sealed class CheckpointResult {
    class Success(val title: String, val description: String) : CheckpointResult()
    class Failure(val errorCode: Byte) : CheckpointResult()
}
