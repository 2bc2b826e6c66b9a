/*
 * Enable or disable contract for the checker. Params.enable defaults to true.
 */
package wristband.worker

import app.usecase.SuspendCall

interface WristbandCheckerToggle : SuspendCall<Unit, WristbandCheckerToggle.Params> {
    data class Params(val enable: Boolean = true)
}
