package datacollection

import app.usecase.SuspendCall

/**
 * Use case uses to grant the data collection consent.
 */
interface ConsentUseCase : SuspendCall<Unit, ConsentUseCase.Params> {

    /**
     * Consent defaults to true, so Params() grants it to every tool.
     */
    data class Params(
        val consent: Boolean = true
    )

}
