package fr.sytabex.onboarding.finish

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import data.sectors.SectorsRepository
import app.storage.UsersRepository

class FinishViewModel(
    private val userSession: UsersRepository,
    private val resourceRepository: SectorsRepository
) : ViewModel() {

    /**
     * Replay of 1 lets a collector that subscribes late, such as a recreated screen, receive the
     * latest value at once.
     */
    val idState = MutableSharedFlow<String?>(replay = 1)
    val nameState = MutableSharedFlow<String?>(replay = 1)
    val sectorState = MutableSharedFlow<String?>(replay = 1)

    init {
        // Each flow gets its own coroutine because collect suspends until its flow ends, so one
        // collection would block the other.
        viewModelScope.launch {
            userSession.dataSource.getSavedUser().collect(UserCollector(this@FinishViewModel))
        }
        viewModelScope.launch {
            resourceRepository.session.selectedSector().collect(
                SectorCollector(model = this@FinishViewModel)
            )
        }
    }
}
