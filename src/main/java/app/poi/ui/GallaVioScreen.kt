/*
 * Lays out the map screen: a scaffold with a back-arrow top bar holds the map and a search form,
 * and a modal bottom sheet above it shows the selected point or points. The sheet starts hidden. A
 * launched effect keyed on the two selection states shows the sheet when a selection appears and
 * hides it when the selections clear. Callers pass every action as an optional callback, which is
 * handed down unchanged to the sheet, the form or the top bar.
 */
package app.poi.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetLayout
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material.rememberModalBottomSheetState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.ui.res.stringResource
import fr.sytabex.app_elles.R
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import fr.sytabex.map.data.PoiSearchFormData as SearchForm
import fr.sytabex.map.data.PoiSocialNetwork as ShareTarget
import app.resources.bookmarks.PoiResource
import com.google.android.gms.maps.OnMapReadyCallback
import fr.sytabex.appelles.core.model.resources.Poi
import fr.sytabex.appelles.core.model.resources.PoiType
import unnamed.PoiSearchForm

/**
 * The two selections are State objects read inside the effect and the sheet callback, so those
 * places see the latest values rather than values captured when composing.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun GallaVioScreen(
    modifier: Modifier = Modifier,
    mapView: OnMapReadyCallback? = null,
    poiTypes: List<PoiType>,
    selectedPoi: State<PoiResource?>,
    selectedPoiList: State<List<PoiResource>?>,
    poiSearchForm: SearchForm,
    enabled: Boolean,
    onBack: (() -> Unit)? = null,
    onShow: (() -> Unit)? = null,
    onHide: (() -> Unit)? = null,
    onDetails: ((Poi) -> Unit)? = null,
    onFormSubmit: ((SearchForm) -> Unit)? = null,
    onFormCancel: ((SearchForm) -> Unit)? = null,
    onEdit: ((Poi)-> Unit)? = null,
    onDelete: ((Poi)-> Unit)? = null,
    onNavigate: ((Poi)-> Unit)? = null,
    onCall: ((Poi)-> Unit)? = null,
    onBookmark: ((Poi, Boolean)-> Unit)? = null,
    onShare: ((Poi, ShareTarget?)-> Unit)? = null,
    onReport: ((Poi)-> Unit)? = null,
    onOpenMap: ((Poi)-> Unit)? = null,
) {
    // Every requested sheet value is accepted, because the check always returns true. A move to
    // Hidden calls onHide first.
    val sheetState = rememberModalBottomSheetState(initialValue = ModalBottomSheetValue.Hidden, confirmValueChange = {
        if (it == ModalBottomSheetValue.Hidden) onHide?.invoke()
        true
    })
    // Hide the sheet when nothing is selected, show it again once a selection appears
    LaunchedEffect("${selectedPoi.value?.hashCode()?: 0}${selectedPoiList.value?.hashCode()?: 0} ") {
        // The effect reruns when either selection's hash code changes, with null counted as 0.
        // Hiding needs an empty or null list, and showing needs a non-empty list.
        if (selectedPoi.value == null && (selectedPoiList.value.isNullOrEmpty()) && sheetState.currentValue != ModalBottomSheetValue.Hidden) sheetState.hide()
        else if ((selectedPoi.value != null || !selectedPoiList.value.isNullOrEmpty()) && sheetState.currentValue == ModalBottomSheetValue.Hidden) sheetState.show()
    }
    // The sheet background is transparent and its top corners are rounded at 16 dp, so any visible
    // surface comes from the sheet content.
    ModalBottomSheetLayout(
        sheetContent = {
            PoiSheet(selectedPoi, selectedPoiList, onDetails, onNavigate, onEdit, onDelete, onCall, onBookmark, onShare, onReport, onOpenMap) {
                // With a single selected point, onShow runs. Otherwise onHide runs, even when only
                // the list holds entries.
                if (selectedPoi.value != null) onShow?.invoke()
                else onHide?.invoke()
            }
        },
        modifier = modifier,
        sheetState = sheetState,
        sheetShape = RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp),
        sheetBackgroundColor = Color.Transparent,
        content = {
            Scaffold(
                topBar = {
                    GallaVioTopBar(onBack)
                },
            ) {
                // The map is drawn first and the search form after it, so the form sits over the
                // map at the top-start corner, inside the scaffold's padding.
                Box(modifier = Modifier.padding(it), contentAlignment = Alignment.TopStart) {
                    MapViewHost(mapView)
                    PoiSearchForm(enabled, poiSearchForm, poiTypes, onSubmit = onFormSubmit, onAction = onFormCancel)
                }
            }
        },
    )
}

/**
 * The back icon is always shown, and with no onBack a tap on it does nothing.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun GallaVioTopBar(onBack: (() -> Unit)? = null) {
    TopAppBar(
        title = { Text(stringResource(R.string.map_title)) },
        navigationIcon = {
            IconButton(onClick = {
                onBack?.invoke()
            }) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.back))
            }
        }
    )
}
