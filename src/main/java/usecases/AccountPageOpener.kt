/*
 * Use case contract built on SuspendParamCall, with Unit for both type arguments.
 */
package usecases

import app.usecase.SuspendParamCall

interface AccountPageOpener : SuspendParamCall<Unit, Unit>
