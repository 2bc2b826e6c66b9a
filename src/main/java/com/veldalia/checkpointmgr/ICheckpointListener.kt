/*
 * Both callbacks default to empty bodies, so implementers override only the ones they need.
 */
package com.veldalia.checkpointmgr

interface ICheckpointListener {
    fun onCheckpointDataRequest() {}
    fun onCheckpointDone(result: CheckpointResult) {}
}
