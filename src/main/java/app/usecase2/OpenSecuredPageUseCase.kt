/*
 * Declares a SuspendParamCall whose Params hold a string resource id for the reason and a
 * page-opening callback that returns a Result.
 */
package app.usecase2

import androidx.annotation.StringRes
import app.usecase.SuspendParamCall

interface OpenSecuredPageUseCase: SuspendParamCall<Unit, OpenSecuredPageUseCase.Params> {
    data class Params(@param:StringRes val authenticationReason: Int, val onCanOpenPage: () -> Result<Unit>)
}
