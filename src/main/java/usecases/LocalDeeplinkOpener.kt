/*
 * Suspendable use case contract whose parameter is Params, which carries a url string.
 */
package usecases

import app.usecase.SuspendParamCall

interface LocalDeeplinkOpener : SuspendParamCall<Unit, LocalDeeplinkOpener.Params> {
    data class Params(val url: String)
}
