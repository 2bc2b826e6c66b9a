/*
 * Builds the alert history screen: a pager with one page per AlertSendState inside a scaffold,
 * plus dialogs driven by four remembered nullable states. Pager callbacks open a dialog by setting
 * its state, and each dialog closes by resetting its state to null. Download clicks pass through
 * the export-permission check first, which can open the error or not-confirmed dialog instead. Tab
 * requests from the caller move the pager through a launched effect.
 */
package alerts.history

import deletedialog.DeleteAlertDialog
import app.alerts.dialogs.DownloadAlertDialog
import alerts.tabs.AlertListTabRequestState
import alerts.tabs.AlertSendState
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import app.resources.bookmarks.AlertItemSummary
import app.ui.common.ToolbarFromResource
import app.ui.dialog.ErrorDialog
import confirmation.DataExportNotAllowedDialog
import fr.sytabex.alerts.R
import fr.sytabex.alerts.ui.AlertsHistoryViewModel
import kotlinx.coroutines.launch

@Composable
fun AlertLists(modifier: Modifier = Modifier,
	model: AlertsHistoryViewModel = viewModel(),
	alertListTabRequestState: State<AlertListTabRequestState>,
	onBack: () -> Unit,
	onConsumeTabRequestReceived: () -> Unit,
	onOpenAlert: (Long) -> Unit)
{
	val snackbarHostState = remember { SnackbarHostState() }
	val scope = rememberCoroutineScope()
	val context = LocalContext.current
	val errorState = remember { mutableStateOf<Throwable?>(null) }
	val confirmErrorState = remember { mutableStateOf<Throwable?>(null) }
	val alertToDeleteState = remember { mutableStateOf<AlertItemSummary?>(null) }
	val alertToDownloadState = remember { mutableStateOf<AlertItemSummary?>(null) }
	// Destructuring gives each state's current value and its setter; reading the value here makes
	// this composable recompose when the value changes.
	val (error, setError) = errorState
	val (confirmError, setConfirmError) = confirmErrorState
	val (alertToDelete, setAlertToDelete) = alertToDeleteState
	val (alertToDownload, setAlertToDownload) = alertToDownloadState
	// One pager page per send state
	val pagerController = rememberPagerState(pageCount = {
		AlertSendState.entries.size
	})
	// The effect is keyed on the request value, so it restarts for each new request and cancels a
	// scroll still running for the previous one.
	LaunchedEffect(alertListTabRequestState.value) {
		AlertTabRequestCoroutine(alertListTabRequestState, pagerController, onConsumeTabRequestReceived)
	}
	// Page 1 maps to RECEIVED, while page 0 and any other index fall back to SENT; for example,
	// page 2 would still count as SENT.
	val sentState = when (pagerController.currentPage) {
		1 -> AlertSendState.RECEIVED
		0 -> AlertSendState.SENT
		else -> AlertSendState.SENT
	}

	// Tracks the currently displayed history tab
	when (sentState) {
		AlertSendState.SENT -> model.analyticsService.trackAlertsHistoryFilterSent()
		AlertSendState.RECEIVED -> model.analyticsService.trackAlertsHistoryFilterReceived()
	}

	Scaffold(topBar = {
		ToolbarFromResource(R.string.alerts_menu_history, onBack)
	}, snackbarHost = { SnackbarHost(snackbarHostState) }) { paddingValues ->
		AlertListsPager(modifier.padding(paddingValues),
			pagerState = pagerController,
			onAlertDeleteButtonClicked = remember { AlertSummaryUpdater(alertToDeleteState) },
			onAlertDownloadButtonClicked = AlertItemClickHandler(scope,
				model,
				alertToDownloadState,
				errorState,
				confirmErrorState),
			onOpenAlert = onOpenAlert,
			onReminderActivationChanged = ToggleToastHandler(scope, snackbarHostState, context))
	}
	// Each dialog stays visible while its state is non-null and closes when its state is reset to
	// null.
	if (confirmError != null) {
		// Sending the confirmation email closes this dialog and then calls showInfoToast on the
		// snackbar host; failures go to the shared error dialog.
		DataExportNotAllowedDialog(onConfirmationEmailSent = {
			setConfirmError(null)
			scope.launch {
				showInfoToast(snackbarHostState, context)
			}
		}, onDismiss = {
			setConfirmError(null)
		}, onError = setError)
	}
	if (alertToDelete != null) {
		DeleteAlertDialog(alertItemSummary = alertToDelete,
			alertDeleted = {setAlertToDelete(null) },
			onCancelClick = { setAlertToDelete(null) })
	}
	if (alertToDownload != null) {
		DownloadAlertDialog(alertItemSummary = alertToDownload,
			onDismiss = { setAlertToDownload(null) },
			onError = setError)
	}
	// This dialog is fed by the export check and by the onError callbacks of the confirm and
	// download dialogs.
	if (error != null) {
		ErrorDialog(error = error, onDismissRequest = { setError(null) })
	}
}
