/*
 * Runs a fixed startup sequence when invoked. It plants the logging tree, runs the consent sync
 * use case, starts the three alert monitors, executes the auth contract and finally the worker
 * scheduler. The steps run in order, so an exception thrown by one step stops every later step.
 */
package app.init

import timber.log.Timber
import alert.listeners.AlertAuthenticationTokenMonitor
import alert.listeners.AlertSentMonitor
import alert.listeners.AlertsReceivedMonitor
import app.alert.AuthContract
import app.scheduling.AdditionalTriggersWorkerScheduler
import datacollection.ConsentSyncUseCaseImpl
import functions.unit.UnitToUnitFunction

internal class CoreInitializer (
        private val initializeAlertServiceUseCase: AuthContract,
        private val alertAuthenticationTokenMonitor: AlertAuthenticationTokenMonitor,
        private val alertSentMonitor: AlertSentMonitor,
        private val alertsReceivedMonitor: AlertsReceivedMonitor,
        private val alertServiceStatusUseCase: ConsentSyncUseCaseImpl,
        private val coreUseCase: AdditionalTriggersWorkerScheduler,
        private val timberTree: Timber.Tree
) : UnitToUnitFunction {
    override suspend operator fun invoke(_param: Unit?) {
        initialize()
    }

    suspend fun initialize() {
        // The tree is planted first so that logging from the later steps goes through it.
        Timber.plant(timberTree)
        alertServiceStatusUseCase(null)
        alertAuthenticationTokenMonitor.start()
        alertSentMonitor.start()
        alertsReceivedMonitor.start()
        initializeAlertServiceUseCase.execute()
        coreUseCase.execute(null)
    }
}
