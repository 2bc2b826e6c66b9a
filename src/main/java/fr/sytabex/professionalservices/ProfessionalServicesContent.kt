/*
 * Hosts a navigation graph that starts at "list" and is built from the shared message state, the
 * controller and the activity. On top of it, an address dialog appears whenever that state holds a
 * message, and its dismiss handler is kept across recompositions.
 */
package fr.sytabex.professionalservices

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.rememberNavController
import app.ui.errors.EmailAddressDialog

@Composable
fun ProfessionalServicesContent(
    activity: ProfessionalServicesActivity,
    listState: MutableState<String?>
) {
    val navController = rememberNavController()
    // This runs on every recomposition and binds the controller to the activity's lifecycle.
    navController.setLifecycleOwner(activity)
    NavHost(
        navController = navController,
        startDestination = "list",
        builder = ProfessionalServicesNavGraph(listState, navController, activity)
    )

    // The dialog stays visible as long as a message is pending in the state.
    listState.value?.let { errorMessage ->
        val onDismiss = remember { ClearErrorAction(listState) }
        EmailAddressDialog(emailAddress = errorMessage, onDismissRequest = onDismiss)
    }
}
