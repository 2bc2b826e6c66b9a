/*
 * Declares authentication deactivation as a SuspendParamCall with Unit for both type arguments.
 */
package app.usecase2

import app.usecase.SuspendParamCall

interface DeactivateAuthenticationUseCase: SuspendParamCall<Unit, Unit>
