/*
 * Shows the welcome content beneath a modal bottom sheet that holds the consent dialog, with the
 * sheet's visibility driven by a boolean state. WelcomeScreen reads that state and hands the plain
 * flag to WelcomeContent. WelcomeContent keeps the sheet in step with the flag through a launched
 * effect and passes both consent callbacks to the dialog.
 */
package app.welcome

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetLayout
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.graphics.Color

@Composable
fun WelcomeScreen(
    modifier: Modifier = Modifier,
    showDataCollectionBottomSheet: State<Boolean>,
    onConsentToDataCollection: () -> Unit,
    onCustomizeDataCollection: () -> Unit,
) {

    WelcomeContent(
        modifier = modifier,
        showBottomSheet = showDataCollectionBottomSheet.value,
        onConsentToDataCollection = onConsentToDataCollection,
        onCustomizeDataCollection = onCustomizeDataCollection,
    )

}

@OptIn(ExperimentalMaterialApi::class)
@Composable
fun WelcomeContent(
    modifier: Modifier = Modifier,
    showBottomSheet: Boolean,
    onConsentToDataCollection: () -> Unit,
    onCustomizeDataCollection: () -> Unit,
) {
    // The sheet may only be dragged into a visible state while it is meant to be shown
    val sheetState =
        rememberModalBottomSheetState(
            initialValue = ModalBottomSheetValue.Hidden,
            confirmValueChange = { it != ModalBottomSheetValue.Hidden && showBottomSheet }
        )

    // Keyed on the flag, so the effect restarts whenever it changes; the checks on currentValue
    // skip the call when the sheet is already where it should be.
    LaunchedEffect(key1 = showBottomSheet) {
        if (!showBottomSheet && sheetState.currentValue != ModalBottomSheetValue.Hidden) {
            sheetState.hide()
        } else if (showBottomSheet && sheetState.currentValue == ModalBottomSheetValue.Hidden) {
            sheetState.show()
        }
    }

    ModalBottomSheetLayout(
        sheetContent = {
            ConsentDialog(
                onConsentToDataCollection,
                onCustomizeDataCollection,
            )
        },
        modifier = modifier,
        sheetState = sheetState,
        sheetShape = RoundedCornerShape(
            topStart = 16.dp,
            topEnd = 16.dp
        ),
        sheetBackgroundColor = Color.Transparent,
    ) {
        // The main welcome content sits behind the sheet.
        WelcomeComposables.welcomeLambda()
    }
}
