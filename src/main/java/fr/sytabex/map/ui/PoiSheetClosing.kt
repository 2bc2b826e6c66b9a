package fr.sytabex.map.ui

/** Back from a POI's details: the sheet shows the cluster's list again, if there is one. */
suspend fun closePoiDetails(viewModel: GallaVioViewModel) {
    viewModel.selectedPoiState.value = null
}

/** The sheet closes: no POI and no cluster list is selected any more. */
suspend fun closePoisList(viewModel: GallaVioViewModel) {
    viewModel.selectedPoiState.value = null
    viewModel.selectedPois.value = null
}
