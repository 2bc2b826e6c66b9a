package app.user2

import app.usecase.SuspendParamCall

/**
 * No params and no value; success or failure is the whole outcome.
 */
interface UserAccountDeletionUseCase : SuspendParamCall<Unit, Unit>
