package usecases

import app.usecase.SuspendParamCall

/**
 * The URL comes in through Params; no value comes back.
 */
interface OpenUrlUseCase : SuspendParamCall<Unit, OpenUrlUseCase.Params> {
    data class Params(val url: String)
}
