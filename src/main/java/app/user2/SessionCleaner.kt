/*
 * Declares the parameterless suspend call that LogOutUseCase runs during logout.
 */
package app.user2

import app.usecase.SuspendCall

interface SessionCleaner: SuspendCall<Unit, Unit>
