package app.instructions

import app.usecase.SuspendParamCall
import fr.sytabex.app_elles.ui.welcome.WelcomeUpdateState

/**
 * Tells the welcome screen whether this version of the app must, may or need not be updated.
 */
interface GetUpdateInstructionUseCase : SuspendParamCall<WelcomeUpdateState, Unit>
