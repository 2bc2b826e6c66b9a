package app.ui.triggermode

/**
 * Immutable data class for trigger mode item properties.
 */
data class TriggerModeItemData(
    val id: String,
    val title: Int,
    val subtitle: Int,
    val isChecked: Boolean
)
