package fr.sytabex.onboarding.finish

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import data.sectors.SectorsRepository
import app.storage.UsersRepository

class FinishViewModel(
    private val userSession: UsersRepository,
    private val resourceRepository: SectorsRepository
) : ViewModel() {

    /**
     * Each state holds the latest value, so a collector that subscribes late, such as a recreated
     * screen, receives it at once.
     */
    val idState = MutableStateFlow<String?>(null)
    val nameState = MutableStateFlow<String?>(null)
    val sectorState = MutableStateFlow<String?>(null)

    init {
        // Each flow gets its own coroutine because collect suspends until its flow ends, so one
        // collection would block the other.
        viewModelScope.launch {
            userSession.session.userFlow.collect(UserCollector(this@FinishViewModel))
        }
        viewModelScope.launch {
            resourceRepository.session.selectedSectorFlow.collect(
                SectorCollector(model = this@FinishViewModel)
            )
        }
    }
}
