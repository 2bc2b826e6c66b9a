package fr.sytabex.sectors.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.sectors.OnSectorSelectedUseCaseImpl
import app.storage.UsersRepository
import data.sectors.CountriesRepository
import fr.sytabex.appelles.core.model.resources.Country
import fr.sytabex.appelles.core.model.resources.Sector
import kotlinx.coroutines.flow.first
import data.sectors.SectorsRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** View model responsible for handling all interactions between the UI and the data layers. */
class SectorSelectorViewModel(
    private val sectorDataSource: CountriesRepository,
    val sectorUseCase: OnSectorSelectedUseCaseImpl,
    private val selectionRepository: SectorsRepository,
    private val usersRepository: UsersRepository
) : ViewModel() {

    /** Data flow representing all the possible sectors, by country. */
    val sectors = MutableStateFlow<List<Country>>(emptyList())
    /** Data flow representing the currently selected sector. */
    val selectedSector = MutableStateFlow<Sector?>(null)

    private var selectionSyncJob: Job? = null

    /**
     * loadSelection starts first so sectors load without waiting for a saved-user emission;
     * observeUser then reloads on each emission.
     */
    init {
        loadSelection()
        viewModelScope.launch {
            observeUser()
        }
    }

    /**
     * Refresh the sector selection state.
     */
    fun loadSelection() {
        // Separate coroutines: collect suspends until its flow completes, so sharing one coroutine
        // would hold up the sector refresh.
        viewModelScope.launch {
            refreshSectors()
        }
        selectionSyncJob?.cancel()
        selectionSyncJob = viewModelScope.launch {
            syncSelectedSector()
        }
    }

    private suspend fun refreshSectors() {
        sectors.value = sectorDataSource.countries.first()
    }

    private suspend fun syncSelectedSector() {
        selectionRepository.session.selectedSectorFlow.collect { selectedSector.value = it }
    }

    // Reloads the selection whenever the saved user changes.
    private suspend fun observeUser() {
        // Each emission calls loadSelection, launching another refresh and replacing the selection
        // collector in viewModelScope.
        usersRepository.session.userFlow.collect { loadSelection() }
    }
}
