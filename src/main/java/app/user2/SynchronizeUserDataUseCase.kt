/*
 * Contract for synchronizing user data: takes no input and returns only success or failure.
 */
package app.user2

import app.usecase.SuspendParamCall

interface SynchronizeUserDataUseCase : SuspendParamCall<Unit, Unit>
