/*
 * Suspend call that answers whether onboarding must run, taking no parameters.
 */
package app.onboarding

import app.usecase.SuspendParamCall

public interface IsOnBoardingNeededUseCase : SuspendParamCall<Boolean, Unit>
