package datacollection

import app.usecase.SuspendCall

/**
 * Use case uses to apply the stored consents to the data collection tools.
 */
interface ConsentSyncUseCase : SuspendCall<Unit, Unit>
