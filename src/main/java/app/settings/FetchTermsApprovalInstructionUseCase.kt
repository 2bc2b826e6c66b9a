package app.settings

import app.usecase.SuspendParamCall
import fr.sytabex.app_elles.ui.welcome.WelcomeNavigation

/**
 * Tells the welcome screen whether the user has to approve the latest terms before going on.
 */
interface FetchTermsApprovalInstructionUseCase : SuspendParamCall<WelcomeNavigation, Unit>
