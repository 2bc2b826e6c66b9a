package com.veldalia.gtwinterface.data

/**
 * With no arguments there are no trigger modes. Each mode defaults to enabled and not always on.
 */
data class CheckpointConfiguration(
    val triggerModes: List<CheckpointConfigurationTriggerMode> = emptyList()
) {
    /**
     * Trigger modes for a checkpoint
     *
     * @constructor
     *
     * @param key Trigger mode key
     * @param enabled Trigger mode enabled
     * @param alwaysOn Trigger mode always on
     */
    data class CheckpointConfigurationTriggerMode(
        val key: String,
        val enabled: Boolean = true,
        val alwaysOn: Boolean = false
    )
}
