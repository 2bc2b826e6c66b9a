/*
 * Builds the activity's navigation graph and the dialogs layered over it. The nav controller is
 * created here, bound to the activity's lifecycle and stored on it. A false protection flag shows
 * a blocking dialog, and any throwable in the shared error state shows an error dialog until
 * dismissed.
 */
package fr.sytabex.contacts.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import app.relationships.RelationshipManagementNotAllowedDialog
import app.ui.dialog.ErrorDialog

@Composable
fun ContactsAppContent(
    activity: ContactsActivity,
    startDestination: String,
    errorState: MutableState<Throwable?>,
) {
    val navController = rememberNavController()
    navController.setLifecycleOwner(activity)
    // Stored on the activity so its own code can navigate; rememberNavController keeps returning
    // the same controller across recompositions.
    activity.navController = navController
    NavHost(navController, startDestination) {
        composable("lists") {
            // Each content function returns a lambda that is then invoked with the back stack
            // entry.
            ContactsScreenContent(activity, navController)(it)
        }
        composable("contact_picker") { NavHostContent(navController)(it) }
        composable("protection_offer") {
            ContactsListContent(navController, activity)(it)
        }
        composable("protector_invitation") { EmailDetailContent(navController)(it) }
    }
    val viewModel = activity.viewModel
    // The initial value true keeps the not-allowed dialog hidden until the flow actually emits
    // false.
    val allowed = viewModel.protectionFlow.collectAsState(true).value
    if (!allowed) {
        RelationshipManagementNotAllowedDialog(
            onDismiss = {
                errorState.value = null
                activity.finish()
            },
            onError = { errorState.value = it },
        )
    }

    // Both dialogs write the same errorState, so an error reported by the not-allowed dialog
    // appears here on top of it.
    errorState.value?.let { error ->
        ErrorDialog(error = error, onDismissRequest = { errorState.value = null })
    }
}
