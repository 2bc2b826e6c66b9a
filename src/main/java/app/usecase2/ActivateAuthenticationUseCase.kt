/*
 * Declares authentication activation as a SuspendParamCall with Unit for both type arguments.
 */
package app.usecase2

import app.usecase.SuspendParamCall

interface ActivateAuthenticationUseCase: SuspendParamCall<Unit, Unit>
