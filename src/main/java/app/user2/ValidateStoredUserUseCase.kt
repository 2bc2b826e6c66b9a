/*
 * A stored-user check typed as a SuspendParamCall with Unit input and output.
 */
package app.user2

import app.usecase.SuspendParamCall

interface ValidateStoredUserUseCase : SuspendParamCall<Unit, Unit>
