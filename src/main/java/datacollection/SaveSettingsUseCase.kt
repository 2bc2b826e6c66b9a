package datacollection

import app.usecase.SuspendCall
import fr.sytabex.appelles.core.model.DataCollectionSettings

/**
 * Use case uses to save the data collection settings.
 */
interface SaveSettingsUseCase : SuspendCall<Unit, SaveSettingsUseCase.Params> {

    /**
     * The implementation stores null consents as false before syncing.
     */
    data class Params(
        val dataCollectionSettings: DataCollectionSettings
    )

}
