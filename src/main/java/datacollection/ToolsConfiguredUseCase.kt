package datacollection

import app.usecase.SuspendCall

/**
 * Use case uses to check if all data collection tools are configured or not.
 */
interface ToolsConfiguredUseCase : SuspendCall<Boolean, Unit>
