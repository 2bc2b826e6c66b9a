/*
 * Builds the map screen: it tracks location permission, collects the view model's state flows,
 * wraps each user action in a callback object and passes them all to GallaVioScreen. On each
 * recomposition the permission status is written into the activity's locationPermissionFlow. When
 * no location permission is granted, it either shows a rationale or launches the request. After
 * the screen, two dialogs may be drawn on top: the email address dialog while stringState holds a
 * value, and the no-email-client dialog while errorState holds that error. The caller owns both
 * states, and each dialog's dismiss callback clears its own state.
 */
package fr.sytabex.map.ui

import android.Manifest
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.isGranted
import com.google.accompanist.permissions.rememberMultiplePermissionsState
import com.google.accompanist.permissions.shouldShowRationale
import components.PermissionRationale
import app.poi.ui.GallaVioScreen
import androidx.compose.ui.Modifier
import app.ui.errors.EmailAddressDialog
import app.ui.errors.EmailDialog
import fr.sytabex.appelles.core.common.domain.errors.AppEllesDomainErrors
import kotlinx.coroutines.flow.asStateFlow

@OptIn(ExperimentalPermissionsApi::class)
@Composable
fun GallaVioContent(
    activity: GallaVioActivity,
    stringState: MutableState<String?>,
    errorState: MutableState<Throwable?>
) {
    val permissionsState = rememberMultiplePermissionsState(
        listOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
    )
    // True when at least one of coarse or fine is granted, so coarse alone counts as granted.
    val newValue = permissionsState.permissions.any { it.status.isGranted }
    // Publish whether any location permission is granted
    do {
        // compareAndSet succeeds only if the flow still holds the value just read, so a concurrent
        // write forces another read before retrying.
        val oldValue = activity.locationPermissionFlow.value
    } while (!activity.locationPermissionFlow.compareAndSet(oldValue, newValue))
    if (!newValue) {
        // Keying LaunchedEffect on permissionsState starts the request once per state object, not
        // on every recomposition.
        if (permissionsState.permissions.any { it.status.shouldShowRationale }) {
            val callback = NoOpAction
            PermissionRationale(permissionsState, callback)
        } else {
            LaunchedEffect(permissionsState) {
                refreshCoroutine(permissionsState)
            }
        }
    }
    // A null poiTypes value becomes an empty list.
    val searchRequestsState = activity.viewModel.poiTypes.collectAsState().value ?: listOf()
    // The selected POI and the tapped cluster's POIs go to the sheet; email errors go to the
    // dialog below.
    val errorState2 = activity.viewModel.selectedPoiState.asStateFlow().collectAsState()
    val selectedPoiState = activity.viewModel.selectedPois.asStateFlow().collectAsState()
    val searchFormState = activity.viewModel.searchFormState.collectAsState().value
    val loadingState = activity.viewModel.loadingState.asStateFlow().collectAsState().value
    // These callback objects are rebuilt on every recomposition; only the dismiss actions below
    // are remembered.
    val finishActivityAction = FinishActivityAction(activity)
    val closePoiDetailsRef = ClosePoiDetailsRef(activity.viewModel)
    val closePoisListRef = ClosePoisListRef(activity.viewModel)
    val poiSelectAction = PoiSelectAction(activity)
    val searchFormChangeRef = SearchFormChangeRef(activity)
    val searchFormChangeHandler = SearchFormChangeHandler(activity)
    val poiCallClickHandler = PoiCallClickHandler(activity)
    val poiEmailClickHandler = PoiEmailClickHandler(activity, stringState)
    val poiNavigationClickHandler = PoiNavigationClickHandler(activity)
    val poiShareClickHandler = PoiShareClickHandler(activity)
    val poiBookmarkToggleHandler = PoiBookmarkToggleHandler(activity.viewModel)
    val poiWeblinkClickHandler = PoiWeblinkClickHandler(activity)
    val poiReservationLinkClickHandler = PoiReservationLinkClickHandler(activity)
    val detailsAction = PoiDetailsAction(activity, errorState)
    // Arguments are positional and must match GallaVioScreen's parameter order; from
    // searchFormChangeHandler on, handlers go in as ::invoke references.
    GallaVioScreen(
        Modifier,
        activity,
        searchRequestsState,
        errorState2,
        selectedPoiState,
        searchFormState,
        loadingState,
        finishActivityAction,
        closePoiDetailsRef,
        closePoisListRef,
        poiSelectAction,
        searchFormChangeRef,
        searchFormChangeHandler::invoke,
        poiCallClickHandler::invoke,
        poiEmailClickHandler::invoke,
        poiNavigationClickHandler::invoke,
        poiShareClickHandler::invoke,
        poiBookmarkToggleHandler::invoke,
        poiWeblinkClickHandler::invoke,
        poiReservationLinkClickHandler::invoke,
        detailsAction
    )
    val stringValue = stringState.value
    if (stringValue != null) {
        // remember keeps one dismiss action for as long as the dialog stays composed.
        val clearStringAction = remember { ClearStringStateAction(stringState) }
        EmailAddressDialog(emailAddress = stringValue, onDismissRequest = clearStringAction)
    }
    val errorStateValue = errorState.value
    // Only NoEmailClientApp shows a dialog; any other error stays in errorState with nothing shown
    // here.
    if (errorStateValue != null && errorStateValue is AppEllesDomainErrors.NoEmailClientApp) {
        val clearErrorAction = remember { ClearErrorStateAction(errorState) }
        EmailDialog(onDismissRequest = clearErrorAction)
    }
}
