/*
 * Switches alert deletion reminders on or off by delegating to the enable use case or to the
 * canceller.
 */
package app.alerts

import app.common.ValueHolder
import app.preferences.AppPreferences
import app.usecase.SuspendParamCall
import kotlin.Result

class UpdateAlertDeletionRemindersUseCase(
    private val disableUseCase: AlertDeletionReminderCanceller,
    private val enableUseCase: EnableAlertDeletionRemindersUseCase,
    private val preferences: ValueHolder<AppPreferences>
) : SuspendParamCall<Unit, UpdateAlertDeletionRemindersUseCase.Params> {

    override suspend fun invoke(params: Params?): Result<Unit> {

        // Null params or a null enable flag fall back to the stored preference. A bare call
        // therefore reapplies the current setting, for example rescheduling reminders when they
        // are enabled.
        val enable = params?.enable ?: preferences.value.alertDeletionRemindersEnabledFlow.value

        // Disable reminders
        if (!enable) {
            return Result.success(disableUseCase(null))
        }

        // Enable reminders
        return enableUseCase()
    }

    data class Params(val enable: Boolean?=null)
}
